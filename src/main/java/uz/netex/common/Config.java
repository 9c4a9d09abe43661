package uz.netex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Access to ressources
 *
 */
public final class Config {

    /**
     * Public and mutable; changing it after the first get has no effect, because the properties
     * are loaded only once.
     */
    public String FILE_PATH = "temp.properties";
    public Properties properties;

    /**
     * Retrieves a property by its description, loading the properties from
     * FILE_PATH on first use
     *
     * @param keyword key to access property with
     * @return Null on error, otherwise String
     */
    public String get(String keyword) {
        // Properties load lazily on the first call and are cached. If loading fails, properties
        // stays null and the next call tries the file again.
        if (properties == null) {
            properties = getProperties(FILE_PATH);
            if (properties == null) {
                return null;
            }
        }
        return properties.getProperty(keyword);
    }

    public int getInt(String keyword, String defaultValue) {
        // Throws NumberFormatException when the stored or default value is not an integer.
        return Integer.parseInt(get(keyword, defaultValue));
    }

    public boolean getBoolean(String keyword) {
        // Only "true" in any letter case gives true; a missing key or any other text gives false.
        return (get(keyword) != null) ? get(keyword).equalsIgnoreCase("TRUE") : false;
    }

    public String get(String keyword, String defaultValue) {
        if (properties == null) {
            properties = getProperties(FILE_PATH);
            if (properties == null) {
                return defaultValue;
            }
        }
        return properties.getProperty(keyword, defaultValue);
    }

    /**
     * Retrieves configuration The file could be found either in filesystem or
     * in JAR resources
     *
     * @param filePath path to property file
     * @return Null on error, otherwise Properties object
     */
    private static Properties getProperties(String filePath) {
        // Looks for the file system path first and falls back to the classpath resource with the
        // same name when the file cannot be opened.
        InputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Properties property = new Properties();
            property.load(fis);
            if (fis != null) {
                fis.close();
            }
            return property;
        } catch (IOException ex) {
            try {
                // tries to retrieve the file from the resources
                fis = Config.class.getClassLoader().getResourceAsStream(filePath);
                if (fis == null) {
                    return null;
                }
                Properties property = new Properties();
                property.load(fis);
                if (fis != null) {
                    fis.close();
                }
                return property;
            } catch (IOException ex1) {
                return null;
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Retrieves property from the given property file
     *
     * @param key key to access property file
     * @param filePath path to property file
     * @return null if property not found, otherwise property value
     */
    public static String getProperty(String key, String filePath) {
        // Null as well when the file can be found neither on disk nor on the classpath.
        Properties properties = getProperties(filePath);
        return (properties != null) ? properties.getProperty(key) : null;
    }

    /**
     * Retreves the whole file as a string
     *
     * @param filePath path to the file
     * @return file content, empty if the file could not be read
     */
    public static String getFileAsString(String filePath) {
        String result = "";
        InputStream fis = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF8"));
            String current;
            if (in != null) {
                // readLine drops line breaks, so the lines are joined with no separator.
                while ((current = in.readLine()) != null) {
                    result += current;
                }
            }
        } catch (IOException ex) {
            try {
                fis = Config.class.getClassLoader().getResourceAsStream(filePath);
                int current;
                if (fis != null) {
                    // The classpath fallback decodes UTF-8 like the file branch and reads to the
                    // end of the stream, one char at a time, line breaks included.
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF8"));
                    while ((current = in.read()) != -1) {
                        result += String.valueOf((char) current);
                    }
                }
            } catch (IOException ex1) {
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }
}
