package net.syralia.fw.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.syralia.dp.srvcomp.attributes.AttributeHelper;
import net.syralia.util.log.Log;
import net.syralia.util.xml.Parser;

import org.w3c.dom.Document;

/**
 * The FirmwareFileManager is used to save firmware files into the firmware
 * database.  A firmware file is a zip file containing one image file as well
 * as an xml file containing firmware information.
 * 
 */
public class FirmwareFileManager
implements Constants {

  /** FirmwareFileManager singleton object. */
  private static FirmwareFileManager instance = new FirmwareFileManager();


  /**
   * Private so the only instance is the one returned by getInstance.
   */
  private FirmwareFileManager() {
    super();
  }

  public static FirmwareFileManager getInstance() {
    return instance;
  }


  /**
   * Save a firmware file into the firmware database.  The firmware file is
   * an input stream to a zip file containing an image file and an XML file
   * containing firmware information.
   * @param fileIn A zip file containing an image file and xml file.
   * @throws InvalidFileFormatException If the zip content is not a valid
   * firmware file.
   * @throws IOException If reading the zip stream fails.
   */
  public void saveFile( final InputStream fileIn )
  throws InvalidFileFormatException, IOException {
    ZipInputStream zipIn = new ZipInputStream(fileIn);
    ZipEntry zipEntry;
    int size = 0;
    FirmwareTarget fwTarget = null;
    ByteArrayInputStream imageIn = null;
    String entry;
    while ((zipEntry = zipIn.getNextEntry()) != null) {
      entry = zipEntry.getName();
      // endsWith is case sensitive, so only lowercase ".xml" and ".img" names match; any other
      // entry, including a directory entry, rejects the whole file.
      if (entry != null && entry.endsWith(FW_INFO_FILE_SUFFIX)) {
        try {
          // readBytes stops at the end of the current entry, not the archive, so the loop can go
          // on to the next entry.
          fwTarget = processFirmwareInfo(zipIn);
        }
        catch (Exception e) {
          // Any parse or validation failure becomes an InvalidFileFormatException that keeps only
          // the message.
          throw new InvalidFileFormatException(e.getMessage());
        }
      }
      else if (entry != null && entry.endsWith(FW_IMAGE_FILE_SUFFIX)) {
        // Buffered in memory because the stream moves past this entry on the next getNextEntry
        // call. If several image entries appear, the last one wins.
        imageIn = new ByteArrayInputStream(readBytes(zipIn));
        size = (int) zipEntry.getSize();
      }
      else {
        throw new InvalidFileFormatException(
            "Invalid firmware information file.");
      }
    }
    if (fwTarget == null) {
      throw new InvalidFileFormatException("Invalid firmware information file.");
    }
    if (size == 0) {
      throw new InvalidFileFormatException("Image file size is zero.");
    }

    // Closing zipIn in the finally block also closes the caller's fileIn. A database failure is
    // rethrown unchecked, with its message only.
    try {
    new FirmwareToDatabase().addImage(fwTarget, size, imageIn);
    } catch (Exception e) { throw new RuntimeException(e.getMessage()); }
    finally {
      try {
        zipIn.close();
      } catch (IOException ignore) {}
    }

  }

  /**
   * Save a firmware file into the firmware database.  The firmware file is a
   * zip file containing an image file and an XML file containing firmware
   * information.  If there is a problem processing the file then an 
   * InvalidFileFormatException is thrown.
   */
  public void saveFile(File fileIn) throws InvalidFileFormatException {
    ZipFile zip = null;
    int size = 0;
    InputStream imageIn = null;
    FirmwareTarget fwTarget = null;
    try {
      zip = new ZipFile(fileIn);
      // ZipFile reads the central directory, so the entry count and sizes are known before any
      // entry is read.
      if (zip.size() > 2) {
        throw new InvalidFileFormatException("More than 2 entires in zip file");
      }
      String entry;
      for (Enumeration e = zip.entries(); e.hasMoreElements();) {
        ZipEntry zipEntry = (ZipEntry) e.nextElement();
        entry = zipEntry.getName();
        if (entry.endsWith(FW_INFO_FILE_SUFFIX)) {
          fwTarget =
            processFirmwareInfo(zip.getInputStream(zipEntry));
        }
        else if (entry.endsWith(FW_IMAGE_FILE_SUFFIX)) {
          // This stream is only readable until zip is closed in the finally block, so addImage
          // must consume it first.
          imageIn = zip.getInputStream(zipEntry);
          size = (int) zipEntry.getSize();
        }
        else {
          throw new InvalidFileFormatException("Unknown entry in zip file");
        }
      }
      if (size == 0) {
        throw new InvalidFileFormatException("Image file size is zero");
      }
      if (fwTarget == null) {
        throw new InvalidFileFormatException("Invalid firmware information");
      }
      new FirmwareToDatabase().addImage(fwTarget, size, imageIn);
    }
    catch (Exception e) {
      // Every failure, including the InvalidFileFormatExceptions thrown above, is rewrapped here
      // with its message only.
      throw new InvalidFileFormatException(e.getMessage());
    }
    finally {
      if( zip != null ) {
        try {
          zip.close();
        }
        catch( IOException e ) {
          // ignore
        }
      }
    }

  }

  /**
   * Read an inputstream and return a byte array of the data.
   */
  private byte[] readBytes( final InputStream in ) throws IOException {
    // The whole stream is read into memory in 1024-byte chunks, so the result is bounded by the
    // maximum array size.
    int bufsize = 1024;
    int read;
    byte buf[] = new byte[bufsize];

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    while( (read = in.read(buf)) != -1) {
      out.write(buf, 0, read);
    }
    return out.toByteArray();
  }

  /**
   * Read and parse firmware information from input stream.  The return
   * value is a filled in FirmwareTarget object.  If the XML has no old
   * version, the oldversion will be set to -1.  If there is a problem then a
   * RuntimeException is thrown.
   * @param xmlIn The input stream containing the firmware info in XML form
   * in a byte array.
   */
  private FirmwareTarget processFirmwareInfo(final InputStream xmlIn) {
    String deviceType = null;
    String deviceArch = "unknown";
    String target = null;
    String oldversion = null;
    String newversion = null;
    String description = null;
    Document document = null;
    FirmwareTarget firmwareInfo = null;

    String xmlString = null;
    try {
      // Decodes the bytes as UTF-8, XML's default encoding.
      xmlString = new String(readBytes(xmlIn), "UTF-8");
    } catch (IOException ioe) {
      String msg = "IO error reading the input stream.";
      Log.log(this, msg, 4, 160);
      throw new RuntimeException(msg);
    }

    try {
      document = new Parser().parse(xmlString);
    }
    catch (Parser.ParserException pe) {
      String msg = "Error parsing firmware information in XML file.";
      Log.log(this, msg, 4, 160);
      throw new RuntimeException(msg);
    }

    if (document != null) {
      // The root element only has to be present; its text is not used.
      String text = AttributeHelper.getText(document, XML_FIRMWARE);
      if (text == null)  {
        String msg = "Can't find tag " + XML_FIRMWARE + " in XML file.";
        Log.log(this, msg, 4, 160);
        throw new RuntimeException(msg);
      }

      deviceType = AttributeHelper.getText(document, XML_DEVICE_TYPE);
      // device arch parsing is disabled
      target = AttributeHelper.getText(document, XML_TARGET);
      oldversion = AttributeHelper.getText(document, XML_OLD_VERSION);
      newversion = AttributeHelper.getText(document, XML_NEW_VERSION);
      description = AttributeHelper.getText(document, XML_DESCRIPTION);

      // devicetype, target and newversion are required. oldversion and description are optional,
      // and deviceArch is never null here.
      if (deviceType == null || deviceArch == null || target == null
          || newversion == null) {
        String msg ="A required tag is missing in firmware information XML file.";
        Log.log(this, msg, 4, 160);

        throw new RuntimeException(msg);
      }

      // A missing description is stored as "". A 65-character description is rejected, while one
      // of exactly 64 passes.
      if (description == null) {
        description = "";
      }
      else if (description.length() > 64) {
        String msg = "Firmware description in XML file exceeds 64 characters.";
        Log.log(this, msg, 4, 160);
        throw new RuntimeException(msg);
      }

      firmwareInfo = new FirmwareTarget();
      // new Integer throws NumberFormatException for non-numeric target text such as "abc".
      // Callers turn it into InvalidFileFormatException.
      firmwareInfo.setFirmwareInfo(
          new Integer(target),
          VersionHelper.parseVersion(newversion)
      );
      // -1 marks an info file without an old version.
      firmwareInfo.setOldVersion(oldversion == null 
          ? -1
          : VersionHelper.parseVersion(oldversion)
      );
      firmwareInfo.setDeviceType(deviceType);
      firmwareInfo.setDeviceArchitecture(deviceArch);
      firmwareInfo.setDescription(description);

    }
    // Null when the parser returned no document; both saveFile methods reject a null result as
    // invalid information.
    return firmwareInfo;

  }


}
