/* Stand-in for Facebook's Sharer: the result of a share. */
package com.facebook.share;

public interface Sharer {

	public static class Result {

		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
