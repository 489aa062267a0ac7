/*
 * Plain data holder for one xmr order, with public fields that the list adapter reads directly. It
 * also has getters and setters. Its equals and hashCode compare all five string fields, and they
 * treat two nulls as equal.
 */
package com.syvevel.im.module.mining.extractmonero.model;

/**
 * @describe xmr委托单实体
 */
public class ExtractMoneroDeListInfo {
    @Override
    public String toString() {
        // The createTime field is printed under the label create_time.
        return "ExtractMoneroDeListInfo{" +
                "id='" + id + '\'' +
                ", amount='" + amount + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", create_time='" + createTime + '\'' +
                '}';
    }

    /**
     * All fields are strings, including amount and the seconds-based createTime, so each consumer
     * does its own parsing.
     */
    public String id;//委托单id
    public String amount;//委托单数量
    /**
     * The list adapter recognises the values "1", "2" and "3" here.
     */
    public String status;//委托单状态
    public String type;//类型
    public String createTime;//创建时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then requires the exact same class, so subclasses never equal
        // this type.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExtractMoneroDeListInfo that = (ExtractMoneroDeListInfo) o;

        // Each field is compared null-safely: two nulls match, but a null and a non-null value do
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return createTime != null ? createTime.equals(that.createTime) : that.createTime == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over the same five fields that equals checks, so equal
        // objects hash alike. A record with every field null hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (createTime != null ? createTime.hashCode() : 0);
        return result;
    }
}
