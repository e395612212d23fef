/*
 * Int constants for the advertising type; 0 is the field default, and TYPE_CUSTOMIZED turns on the
 * data checks in AdvertiseOptions.Builder.
 */
package app.device.model;

public @interface AdvertiseType {

    int TYPE_NORMAL = 0;

    int TYPE_CUSTOMIZED = 1;

}
