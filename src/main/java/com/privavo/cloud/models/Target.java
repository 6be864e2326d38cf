/*
 * Holds target settings for one id and user: three TargetDetail objects with accessors, string
 * fields of the same names prefixed with an underscore, and two float panel bounds. Each accessor
 * reads or writes one field directly, and the class never converts between a TargetDetail and its
 * underscore string, so the two can differ.
 */
package com.privavo.cloud.models;

public class Target {

    /**
     * id and _user_id are independent ints, each with its own accessors.
     */
    private int id, _user_id;
    private TargetDetail before_sleep, before_eat, after_eat;
    /**
     * No check keeps panel_min at or below panel_max; both are 0 until set.
     */
    private float panel_min, panel_max;
    /**
     * Separate from before_sleep, before_eat and after_eat: setting one kind leaves the other
     * unchanged.
     */
    private String _before_sleep, _before_eat, _after_eat;

    public int get_user_id() {
        return _user_id;
    }

    public void set_user_id(int _user_id) {
        this._user_id = _user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TargetDetail getBefore_sleep() {
        return before_sleep;
    }

    public void setBefore_sleep(TargetDetail before_sleep) {
        this.before_sleep = before_sleep;
    }

    public TargetDetail getBefore_eat() {
        return before_eat;
    }

    public void setBefore_eat(TargetDetail before_eat) {
        this.before_eat = before_eat;
    }

    public TargetDetail getAfter_eat() {
        return after_eat;
    }

    public void setAfter_eat(TargetDetail after_eat) {
        this.after_eat = after_eat;
    }

    public float getPanel_min() {
        return panel_min;
    }

    public void setPanel_min(float panel_min) {
        this.panel_min = panel_min;
    }

    public float getPanel_max() {
        return panel_max;
    }

    public void setPanel_max(float panel_max) {
        this.panel_max = panel_max;
    }

    public String get_before_sleep() {
       return _before_sleep;
    }

    public void set_before_sleep(String _before_sleep) {
        this._before_sleep = _before_sleep;
    }

    public String get_before_eat() {
        return _before_eat;
    }

    public void set_before_eat(String _before_eat) {
        this._before_eat = _before_eat;
    }

    public String get_after_eat() {
        return _after_eat;
    }

    public void set_after_eat(String _after_eat) {
        this._after_eat = _after_eat;
    }


    private TargetDetail before_breakfast;
    private TargetDetail after_breakfast;
    private TargetDetail before_lunch;
    private TargetDetail after_lunch;
    private TargetDetail before_supper;
    private TargetDetail after_supper;
    private TargetDetail limosis;

}
