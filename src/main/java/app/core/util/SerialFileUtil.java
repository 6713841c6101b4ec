/*
 * Saves one Serializable object to a file with Java serialization and reads it back. Reading
 * returns null instead of throwing when it fails.
 */
package app.core.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialFileUtil<T extends Serializable> {

    /**
     * 对象序列化为文件
     */
    public synchronized void writeObject(String filePath, T o) {
        ObjectOutputStream objectOutputStream = null;
        try {
            // FileOutputStream truncates an existing file, so each write replaces the previous
            // object. The method is synchronized on this instance, so concurrent writes through it
            // run one at a time.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(filePath));

            objectOutputStream.writeObject(o);
            objectOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取序列化文件转化为对象
     */
    public T readObject(String filePath) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The cast is unchecked because of erasure, so a stored object of another type
            // surfaces as ClassCastException where the caller uses it, not here.
            return (T) objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream. The else branch covers a file
            // that opened but whose stream header could not be read.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a missing file, an IO failure or an unknown class.
        return null;
    }
}
