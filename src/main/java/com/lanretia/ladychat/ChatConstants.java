/*
 * Holds one static string, sharedText, which starts out empty.
 */
package com.lanretia.ladychat;

public class ChatConstants {
	
    protected static String sharedText = "";
    
}
