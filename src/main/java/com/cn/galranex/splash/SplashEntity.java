/*
 * Serializable data holder for splash content: a code plus a MessageBean carrying an image URL,
 * click, argument, a login_required flag and a duration. It holds plain fields with getters and
 * setters, and toString prints the nested bean.
 */
package com.cn.galranex.splash;

import java.io.Serializable;

public class SplashEntity implements Serializable {

    /**
     * code
     * message
     */

    private int code;
    private MessageBean message;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SplashEntity{" +
                "code=" + code +
                ", message=" + message +
                '}';
    }

    /**
     * The field names keep the snake_case spelling listed in the comment below, and the accessors
     * follow that spelling.
     */
    public static class MessageBean implements Serializable {
        /**
         * image_url
         * click
         * argument
         * login_required
         * duration
         */

        private String image_url;
        private String click;
        private String argument;
        /**
         * Stored as an int, not a boolean; no unit or allowed values are set here.
         */
        private int login_required;
        /**
         * Stored as a plain int with no unit attached.
         */
        private int duration;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getClick() {
            return click;
        }

        public void setClick(String click) {
            this.click = click;
        }

        public String getArgument() {
            return argument;
        }

        public void setArgument(String argument) {
            this.argument = argument;
        }

        public int getLogin_required() {
            return login_required;
        }

        public void setLogin_required(int login_required) {
            this.login_required = login_required;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "MessageBean{" +
                    "image_url='" + image_url + '\'' +
                    ", click='" + click + '\'' +
                    ", argument='" + argument + '\'' +
                    ", login_required=" + login_required +
                    ", duration=" + duration +
                    '}';
        }
    }
}
