/*
 * Holds a named group of image items alongside a separate count field.
 */
package com.veltanix.workbench.album;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
