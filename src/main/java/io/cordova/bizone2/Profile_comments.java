package io.cordova.bizone2;

/**
 * A comment or a reply as commentsAdapter reads it: the message record Profile, under the comments'
 * own name. key is the comment's key in the database.
 */
public class Profile_comments extends Profile {
}
