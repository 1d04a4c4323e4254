// Stand-in for the SwiftPass payment SDK (not rebuilt): not a mini-program payment unless a test sets the tag.
package com.swiftfintech.pay;

public class MainApplication {
    public static boolean MINI_PROGRAM_TAG = false;
}
