package com.vivo.vivotitleview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FtDeviceUtils {
   /**
    * Reads the ROM version from android.os.FtBuild through reflection and compares it with
    * version. If the lookup or call fails, 11.0 is assumed, so thresholds up to 11.0 then pass and
    * 12.0 or 13.0 fail.
    */
   public static boolean isRomVersionAtLeast(float version) {
      boolean isAtLeast = false;
      float romVersion;

      try {
         // Read the ROM version via reflection.
         Method getRomVersion = Class.forName("android.os.FtBuild").getMethod("getRomVersion");
         romVersion = (Float) getRomVersion.invoke(null);
      } catch (ClassNotFoundException e) {
         // ROM version can't be read, assume 11.0
         e.printStackTrace();
         romVersion = 11.0f;
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
         romVersion = 11.0f;
      } catch (IllegalAccessException e) {
         e.printStackTrace();
         romVersion = 11.0f;
      } catch (InvocationTargetException e) {
         e.printStackTrace();
         romVersion = 11.0f;
      }

      if (romVersion >= version) {
         isAtLeast = true;
      }

      return isAtLeast;
   }

   /**
    * @return true if ROM version at least 11.0
    */
   public static boolean isRomVersionAtLeast11() {
      return isRomVersionAtLeast(11.0f);
   }

    public static boolean isRomVersionAtLeast12() {
        return isRomVersionAtLeast(12.0f);
    }

   /**
    * @return true if ROM version at least 13.0
    */
   public static boolean isRomVersionAtLeast13() {
      return isRomVersionAtLeast(13.0f);
   }

   /**
    * @return true if ROM version at least 3.0
    */
   public static boolean isRomVersionAtLeast3() {
      return isRomVersionAtLeast(3.0f);
   }

   /**
    * @return true if ROM version at least 4.5
    */
   public static boolean isRomVersionAtLeast4_5() {
      return isRomVersionAtLeast(4.5f);
   }

   /**
    * @return true if device is tablet
    */
   public static boolean isTablet() {
      // Any failure, including a missing class or a result that is not a String, returns false.
      try {
         // Read the device type via reflection.
         Method getDeviceType = Class.forName("android.util.FtDeviceInfo").getMethod("getDeviceType");
         getDeviceType.setAccessible(true);

         String deviceType = (String) getDeviceType.invoke(null);
         return "tablet".equals(deviceType);
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }
}
