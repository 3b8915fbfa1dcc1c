package me.alnerix.imaging.core.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture given by a file:// or content:// Uri through the content resolver.
 */
public class IMGFileDecoder extends IMGDecoder {

    private final Context context;

    public IMGFileDecoder(Uri uri, Context context) {
        super(uri);
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        Uri uri = getUri();
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
