// Replacement for the support library's android.support.media.ExifInterface, which Maven Central
// does not serve and Picasso 2.71828 calls when it loads a file: the members Picasso calls, handed
// on to the platform's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {
    private final android.media.ExifInterface exifInterface;

    public ExifInterface(String filename) throws IOException {
        exifInterface = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
