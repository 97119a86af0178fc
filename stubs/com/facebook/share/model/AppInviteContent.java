/* Stand-in for Facebook's app invite content and its builder. */
package com.facebook.share.model;

public class AppInviteContent {

	private final String applinkUrl;

	private final String previewImageUrl;

	private AppInviteContent(Builder b) {
		applinkUrl = b.applinkUrl;
		previewImageUrl = b.previewImageUrl;
	}

	@Override
	public String toString() {
		return "applinkUrl=" + applinkUrl + ", previewImageUrl=" + previewImageUrl;
	}

	public static class Builder {

		private String applinkUrl;

		private String previewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
