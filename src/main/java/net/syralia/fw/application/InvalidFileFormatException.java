package net.syralia.fw.application;

/**
 * Thrown when a firmware file is not a valid firmware pack.
 */
public class InvalidFileFormatException extends Exception {

  public InvalidFileFormatException( String message ) {
    super(message);
  }

}
