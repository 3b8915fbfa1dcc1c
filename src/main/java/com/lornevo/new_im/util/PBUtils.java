/*
 * Checks whether a protobuf message has a field set, finding the field by name in the given
 * descriptor. An unknown name gives false instead of a failed lookup.
 */
package com.lornevo.new_im.util;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

public class PBUtils {

    public static boolean hasField(GeneratedMessageV3 generatedMessageV3, Descriptors.Descriptor descriptor, String filedName) {
        Descriptors.FieldDescriptor fieldDescriptor = descriptor.findFieldByName(filedName);
        return fieldDescriptor != null && generatedMessageV3.hasField(fieldDescriptor);
    }
}
