// Stand-in for the platform's shared application engine library.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * A user, told apart from others by the id.
 */
public record UserInfo(String userId) {
}
