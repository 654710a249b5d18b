/*
 * Static fields that other classes read to build image addresses; the seven slots keep index 6 in
 * range.
 */
package data;

/**
 * Table of the encoded image addresses: index 4 is the effect result base, index 6 the thumbnail
 * base. The encoded entries are not shipped with this build, so they stay empty.
 */
public class ImageUrls {

	public static String[] strings = { "", "", "", "", "", "", "" };
	/** File type of the thumbnails. */
	public static String suffix = ".jpg";
}
