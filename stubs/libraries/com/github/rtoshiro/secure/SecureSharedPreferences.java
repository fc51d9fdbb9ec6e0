// Stand-in for the secure-preferences library (com.github.rtoshiro.secure), which no registry serves.
// A SharedPreferences over the app's private preferences whose string values are stored AES-encrypted,
// with a key made from the app's package and the device's ANDROID_ID. Only what the app calls is supported.
package com.github.rtoshiro.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSharedPreferences implements SharedPreferences {

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecureSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_secure", Context.MODE_PRIVATE);
        String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String crypt(int mode, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, key, new IvParameterSpec(iv));
                byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
                System.arraycopy(sealed, 0, out, 16, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            cipher.init(mode, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getString(String name, String defValue) {
        String stored = preferences.getString(name, null);
        return stored == null ? defValue : crypt(Cipher.DECRYPT_MODE, stored);
    }

    @Override
    public Editor edit() {
        final Editor editor = preferences.edit();
        return new Editor() {
            @Override
            public Editor putString(String name, String value) {
                if (value == null) {
                    editor.remove(name);
                } else {
                    editor.putString(name, crypt(Cipher.ENCRYPT_MODE, value));
                }
                return this;
            }

            @Override
            public Editor remove(String name) {
                editor.remove(name);
                return this;
            }

            @Override
            public Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }

            @Override
            public void apply() {
                editor.apply();
            }

            @Override
            public Editor putStringSet(String name, Set<String> values) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Editor putInt(String name, int value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Editor putLong(String name, long value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Editor putFloat(String name, float value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Editor putBoolean(String name, boolean value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public boolean contains(String name) {
        return preferences.contains(name);
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(String name, int defValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLong(String name, long defValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloat(String name, float defValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }
}
