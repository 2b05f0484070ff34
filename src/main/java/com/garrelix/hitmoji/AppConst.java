/*
 * Shared strings: intent extra keys for the face file path and category, a public key, and the
 * unlock SKU.
 */
package com.garrelix.hitmoji;

public final class AppConst {

    public static final String TEMP_FACE_FILE_PATH = "FacePath";

    public static final String CATEGORY = "Category";

    public static final String BASE_64_ENCODED_PUBLIC_KEY =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String SKU_UNLOCK = "unlock";
}
