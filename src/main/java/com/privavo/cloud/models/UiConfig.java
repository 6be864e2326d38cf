/*
 * Describes nested display switches: UiConfig holds a DoctorChannel, which holds a MyDoctor, whose
 * six fields are each a Config with one boolean. Reading a switch means walking this chain of
 * getters, and each link is null until its setter runs, so a caller must check every level before
 * calling isShow.
 */
package com.privavo.cloud.models;

public class UiConfig {

    /**
     * Package-private, so code in this package can read it directly as well as through the
     * accessors.
     */
    DoctorChannel doctor_channel;

    public DoctorChannel getDoctor_channel() {
        return doctor_channel;
    }

    public void setDoctor_channel(DoctorChannel doctor_channel) {
        this.doctor_channel = doctor_channel;
    }

    /**
     * One switch; show is false until set, so an unset flag reads as hidden.
     */
    public static class Config {
        boolean show;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }

    public static class DoctorChannel {

        MyDoctor my_doctor;

        public MyDoctor getMy_doctor() {
            return my_doctor;
        }

        public void setMy_doctor(MyDoctor my_doctor) {
            this.my_doctor = my_doctor;
        }

        /**
         * Groups six independent switches; any of them may be null if never set, which differs
         * from a Config whose show is false.
         */
        public static class MyDoctor {
            Config add_mydoctor_button_at_navbar;
            Config delete_doctor;
            Config phone_consult;
            Config takeno;
            Config add_comment;
            Config send_msg;

            public Config getSend_msg() {
                return send_msg;
            }

            public void setSend_msg(Config send_msg) {
                this.send_msg = send_msg;
            }

            public Config getAdd_comment() {
                return add_comment;
            }

            public void setAdd_comment(Config add_comment) {
                this.add_comment = add_comment;
            }

            public Config getTakeno() {
                return takeno;
            }

            public void setTakeno(Config takeno) {
                this.takeno = takeno;
            }

            public Config getPhone_consult() {
                return phone_consult;
            }

            public void setPhone_consult(Config phone_consult) {
                this.phone_consult = phone_consult;
            }

            public Config getDelete_doctor() {
                return delete_doctor;
            }

            public void setDelete_doctor(Config delete_doctor) {
                this.delete_doctor = delete_doctor;
            }

            public Config getAdd_mydoctor_button_at_navbar() {
                return add_mydoctor_button_at_navbar;
            }

            public void setAdd_mydoctor_button_at_navbar(Config add_mydoctor_button_at_navbar) {
                this.add_mydoctor_button_at_navbar = add_mydoctor_button_at_navbar;
            }
        }
    }
}
