/*
 * Holds one task of a group with its progress and reward text; every field has a setter, so rows
 * can be built and rewritten field by field.
 */
package com.privavo.cloud.models;

/**
 * A task with its progress (need/already) and reward ("+N"); stored rows are keyed by itemId.
 */
public class Task {
    private int id;
    private int itemId;
    private int groupId;
    /**
     * need is the count to reach and already the count done, so need 5 with already 3 leaves 2 to
     * go.
     */
    private int need;
    private int already;
    private String name;
    /**
     * reward stays a string such as "+5" and is not parsed into a number here.
     */
    private String reward;
    private String jump;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getNeed() { return need; }
    public void setNeed(int need) { this.need = need; }
    public int getAlready() { return already; }
    public void setAlready(int already) { this.already = already; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getReward() { return reward; }
    public void setReward(String reward) { this.reward = reward; }
    public String getJump() { return jump; }
    public void setJump(String jump) { this.jump = jump; }
}
