/*
 * Application class that adds nothing of its own to EnGMApplication.
 */
package com.jalnonex;

import com.en.gm.EnGMApplication;

public class AYJSApplication extends EnGMApplication {
}
