/*
 * Stateless Android helpers that look up resource ids and names, make random UUIDs, hash the app's
 * signing certificates, open a URL and read public String fields of a class by name through
 * reflection. The reflection methods share one pattern: load the class with Class.forName, build
 * an instance with the no-argument constructor unless the caller says the fields are static, then
 * read each field from that instance (null for static). Failures are logged and become an empty
 * list or null instead of being thrown.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {
    /**
     * Zero is what Resources.getIdentifier returns when nothing matches, so isValidId can test
     * results from getResourceId.
     */
    public static final int INVALID_ID = 0;

    public static int getResourceId(final Context context, final String name, final String pathOrType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Missing Resources or an empty package name give INVALID_ID, and a null name is looked up
        // as an empty string.
        if (resources != null) {
            if (!TextUtils.isEmpty(packageName)) {
                return resources.getIdentifier(name == null ? "" : name, pathOrType, packageName);
            }
        }

        return INVALID_ID;
    }

    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static String getKeyHash(final Context context) {
        String keyHash = null;

        try {
            String packageName = context.getPackageName();
            Logger.d("Utility", "PackageName: " + packageName);
            // GET_SIGNATURES fills packageInfo.signatures. Each certificate is hashed with SHA and
            // encoded with Base64.DEFAULT, which ends the text with a newline.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // keyHash is overwritten on each pass, so with several signatures only the last
                // hash is returned. An unknown package or a missing algorithm leaves it null.
                keyHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    public static String getResourceName(final Context context, final int id) {
        Resources resources = context.getResources();
        String resourceName = null;

        if (resources != null) {
            try {
                // getResourceEntryName gives the bare entry name, e.g. "icon" for R.drawable.icon,
                // with no package or type. An unknown id is logged and null is returned.
                resourceName = resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                Logger.w("Utility", "Utility.getResourceName() Error : resourceId(" + id + ") is not exist!");
            }
        }

        return resourceName;
    }

    public static List<String> getStringFieldValues(final String className, final Boolean isStatic) {
        List<String> values = new ArrayList<>();
        String stringValue;
        Class<?> clazz;

        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());

            return values;
        }

        Object instance = null;

        // Instance fields need an object, so the class must then have an accessible no-argument
        // constructor. For static fields, the null instance is passed to Field.get.
        if (!isStatic) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();

                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());

                return values;
            }
        }

        // getFields covers public fields only, inherited ones included. Other field types are
        // skipped and null values are not added, so the list can be shorter than the number of
        // String fields.
        for (Field field : clazz.getFields()) {
            if (field.getType() == String.class) {
                try {
                    stringValue = (String) clazz.getField(field.getName()).get(instance);

                    if (stringValue != null) {
                        values.add(stringValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return values;
    }

    public static void openUrl(final Context context, final String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the URL; nothing here
        // catches it.
        context.startActivity(browserIntent);
    }

    public static boolean isValidId(final int id) {
        return id != INVALID_ID;
    }

    /**
     * Defaults to instance fields, so the class gets instantiated. The match is by String.equals
     * against each non-null field value, not by field name.
     */
    public static boolean containsStringField(final String className, final String expectedMember) {
        return containsStringField(className, expectedMember, false);
    }

    public static boolean containsStringField(final String className, final String expectedMember, final Boolean isStatic) {
        List<String> values = getStringFieldValues(className, isStatic);
        return values.contains(expectedMember);
    }

    /**
     * Defaults to reading an instance field, which means instantiating the class first.
     */
    public static String getStringField(final String className, final String fieldName) {
        return getStringField(className, fieldName, false);
    }

    public static String getStringField(final String className, final String fieldName, final Boolean isStatic) {
        Class<?> clazz;

        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());

            return null;
        }

        Object instance = null;

        if (!isStatic) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();

                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());

                return null;
            }
        }

        try {
            // A missing, non-public or non-String field, or a static-mode read of an instance
            // field, is caught below and gives null.
            return (String) clazz.getField(fieldName).get(instance);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
        }

        return null;
    }
}
