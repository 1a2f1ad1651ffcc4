/*
 * Plain holder that pairs a video URL with its quality label.
 */
package app.media.model;

public class VideoSource {
  public String quality;

  public String url;
}
