/*
 * getYoutubeVideoId takes the id from watch, short-link, shorts and embed addresses, dropping any
 * query after it, and returns null for other sites. getYoutubeThumbnail builds the image address
 * of the medium-quality thumbnail from that id.
 */
package com.bridavik.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class YoutubeUtilsTest {

	@Test
	public void idsOfEveryLinkFormAndTheirThumbnailAddress() {
		assertEquals("dQw4w9WgXcQ", YoutubeUtils.getYoutubeVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=42"));
		assertEquals("9bZkp7q19f0", YoutubeUtils.getYoutubeVideoId("https://youtu.be/9bZkp7q19f0?si=x"));
		assertEquals("abcDEF12345", YoutubeUtils.getYoutubeVideoId("https://youtube.com/shorts/abcDEF12345"));
		assertEquals("abcDEF12345", YoutubeUtils.getYoutubeVideoId("https://www.youtube.com/embed/abcDEF12345"));
		assertNull(YoutubeUtils.getYoutubeVideoId("https://example.com/video"));
		assertEquals("https://img.youtube.com/vi/9bZkp7q19f0/mqdefault.jpg",
				YoutubeUtils.getYoutubeThumbnail("https://youtu.be/9bZkp7q19f0"));
	}
}
