/*
 * Holds one fixed description of an expansion file: a main-file flag, a version, a size in bytes
 * and an MD5 hex string, exposed through a static field.
 */
package com.melverio.game;

public class ObbFileInfo {
    public static ObbFile data = new ObbFile(true, 1, 39068436, "60b1777bf14660f08e3b2b24bca6ed13");

    public static class ObbFile{
        public final boolean isMain;
        public final int fileVersion;
        public final long fileSize;
        public final String md5;

		ObbFile(boolean isMain, int fileVersion, long fileSize, String md5) {
			this.isMain = isMain;
			this.fileVersion = fileVersion;
			this.fileSize = fileSize;
			this.md5 = md5;
		}
    }
}
