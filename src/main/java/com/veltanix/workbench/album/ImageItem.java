/*
 * Serializable record of one image's id, thumbnail path, full path and selection flag.
 */
package com.veltanix.workbench.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	private static final long serialVersionUID = 4564616L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
