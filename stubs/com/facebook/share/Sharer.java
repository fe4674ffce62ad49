package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: holds the result of a share dialog.
 */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
