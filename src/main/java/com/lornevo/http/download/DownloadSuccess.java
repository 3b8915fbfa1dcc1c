package com.lornevo.http.download;

public class DownloadSuccess extends DownloadEvent {
}
