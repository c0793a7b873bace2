/*
 * Holds a bucket name, a count and a list of image items, with no logic of its own.
 */
package com.zendeza.app.customer.ui.photo.util;

import java.util.List;

public class ImageBucket {
	public  int count = 0;
	public  String bucketName;
	public  List<ImageItem> imageList;
}
