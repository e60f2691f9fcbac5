package net.syralia.fw.extension;

/**
 * The state of a firmware transfer.
 */
public interface FWMessage {

  boolean completed();

  boolean aborted();

}
