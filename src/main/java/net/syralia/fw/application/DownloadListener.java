package net.syralia.fw.application;

import net.syralia.dp.api.Session;

/**
 * Told by the <code>FirmwareLoader</code> when a firmware download is
 * complete or aborted.
 */
public interface DownloadListener {

  void complete( Session session );

  void aborted( Session session );

}
