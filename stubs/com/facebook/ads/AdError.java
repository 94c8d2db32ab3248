/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members this app calls, with no network and no thread.
 */
package com.facebook.ads;

/**
 * No code or message here, unlike the real getErrorCode and getErrorMessage.
 */
public class AdError {
}
