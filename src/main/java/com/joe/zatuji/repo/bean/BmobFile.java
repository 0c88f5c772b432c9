/*
 * File reference with name, url and cdn; toString prints all three for logging.
 */
package com.joe.zatuji.repo.bean;

public class BmobFile {
    public String filename;
    public String url;
    public String cdn;

    @Override
    public String toString() {
        return "BmobFile{" +
                "filename='" + filename + '\'' +
                ", url='" + url + '\'' +
                ", cdn='" + cdn + '\'' +
                '}';
    }
}
