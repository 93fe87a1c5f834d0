package com.like;

/** Stand-in for the Like Button library: like/unlike listener. */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
