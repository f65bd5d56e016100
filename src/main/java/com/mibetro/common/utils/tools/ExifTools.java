/*
 * Copies the EXIF block of one JPEG onto another JPEG's bytes and writes the result to a stream,
 * removing chosen tags and adding new fields along the way. Sanselan reads the source's metadata,
 * its TIFF output set is edited, and ExifRewriter writes the target's image data out with that
 * edited set.
 */
package com.mibetro.common.utils.tools;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class ExifTools {

    /**
     * Private, so the class, which has only static members, cannot be instantiated.
     */
    private ExifTools() {
    }

    /**
     * Writes targetJpeg to out with the EXIF of sourceJpeg, less excludedTags and plus
     * addedFields (null for none). A source without EXIF gives targetJpeg unchanged.
     */
    public static void copyExif(byte[] sourceJpeg, byte[] targetJpeg, OutputStream out,
                                List<TagInfo> excludedTags, List<TiffOutputField> addedFields)
            throws ImageReadException, ImageWriteException, IOException {
        IImageMetadata metadata = Sanselan.getMetadata(sourceJpeg);
        // Only JPEG metadata is asked for EXIF here; null metadata or any other kind fails the
        // instanceof test and takes the branch below.
        TiffImageMetadata exif = metadata instanceof JpegImageMetadata ? ((JpegImageMetadata) metadata).getExif() : null;
        if (exif == null) {
            // Without source EXIF, the target bytes are written as they are, and excludedTags and
            // addedFields have no effect.
            out.write(targetJpeg);
            return;
        }
        TiffOutputSet outputSet = exif.getOutputSet();
        // excludedTags is iterated with no null check, so a caller that wants to exclude nothing
        // passes an empty list.
        for (TagInfo tag : excludedTags) {
            outputSet.removeField(tag);
        }
        // Removal runs before adding, so a tag that is in both lists ends up with the added field.
        if (addedFields != null) {
            for (TiffOutputField field : addedFields) {
                outputSet.getOrCreateExifDirectory().add(field);
            }
        }
        // out is written but not closed here; closing it is left to the caller.
        new ExifRewriter().updateExifMetadataLossless(targetJpeg, out, outputSet);
    }
}
