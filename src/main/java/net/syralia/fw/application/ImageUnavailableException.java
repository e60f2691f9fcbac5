package net.syralia.fw.application;

/**
 * Thrown when a firmware image can't be had.
 */
public class ImageUnavailableException extends Exception {

  public ImageUnavailableException( String message ) {
    super(message);
  }

}
