/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.en.gm.sdk.event;

public class EvLogout {
}
