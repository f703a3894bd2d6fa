/*
 * DownloaderService subclass with no members; all behaviour is inherited.
 */
package com.melverio.game;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GameDownloaderService extends DownloaderService {
}
