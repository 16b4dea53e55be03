/*
 * Holds one card record parsed by Gson from JSON, combining card details, the order that bought
 * it, receive counts and a nested list of per-recipient entries. Every field is tied to a
 * snake_case key through @SerializedName, so renaming a Java field is safe but changing an
 * annotation string changes which key is read. Keys missing from the JSON leave the field at its
 * Java default: 0 for numbers, null for strings and the list.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserCard implements Serializable {
    /**
     * card_id is read as a String here, while UserCardInfo reads the same key into an int.
     */
    @SerializedName("card_id")
    private String cardId;
    @SerializedName("picture")
    private String picture;
    @SerializedName("card_name")
    private String cardName;
    /**
     * Money values use float, which keeps about seven significant digits, so an amount like
     * 12345.67 is held only approximately.
     */
    @SerializedName("card_amount")
    private float cardAmount;
    @SerializedName("card_type")
    private int cardType;
    @SerializedName("nickname")
    private String nickname;
    /**
     * get_num, people_num, per_num and the receive counts are separate integers from the JSON;
     * nothing here keeps them consistent with each other or with the size of list.
     */
    @SerializedName("get_num")
    private int getNum;
    @SerializedName("message")
    private String message;
    @SerializedName("get_code")
    private String getCode;
    @SerializedName("order_time")
    private String orderTime;
    @SerializedName("pay_time")
    private String payTime;
    @SerializedName("order_sn")
    private String orderSn;
    @SerializedName("quantity")
    private int quantity;

    /**
     * Order data shares this object with the card fields, so one class serves both card and order
     * responses; fields absent from a given response stay 0 or null.
     */
    @SerializedName("order_id")
    private int orderId;
    @SerializedName("order_type")
    private int orderType;
    @SerializedName("total_number")
    private int totalNumber;
    @SerializedName("total_amount")
    private float totalAmount;
    @SerializedName("order_amount")
    private float orderAmount;

    @SerializedName("score")
    private int score;

    @SerializedName("card_type_name")
    private String card_type_name;
    /**
     * The JSON array under "list" becomes UserCardInfo objects; when the key is absent the field
     * stays null rather than an empty list.
     */
    @SerializedName("list")
    private List<UserCardInfo> list;

    /**
     * unreceive_num and receive_num are read as given and are not derived from the entries in
     * list.
     */
    @SerializedName("unreceive_num")
    private int unreceive_num;
    @SerializedName("receive_num")
    private int receive_num;
    @SerializedName("people_num")
    private int people_num;
    @SerializedName("per_num")
    private int per_num;

    public int getUnreceive_num() {
        return unreceive_num;
    }

    public void setUnreceive_num(int unreceive_num) {
        this.unreceive_num = unreceive_num;
    }

    public int getReceive_num() {
        return receive_num;
    }

    public void setReceive_num(int receive_num) {
        this.receive_num = receive_num;
    }

    public int getPeople_num() {
        return people_num;
    }

    public void setPeople_num(int people_num) {
        this.people_num = people_num;
    }

    public int getPer_num() {
        return per_num;
    }

    public void setPer_num(int per_num) {
        this.per_num = per_num;
    }

    public int getCardType() {
        return cardType;
    }

    public float getCardAmount() {
        return cardAmount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every other holder
     * of this object.
     */
    public List<UserCardInfo> getList() {
        return list;
    }

    public void setList(List<UserCardInfo> list) {
        this.list = list;
    }

    public String getCard_type_name() {
        return card_type_name;
    }

    public void setCard_type_name(String card_type_name) {
        this.card_type_name = card_type_name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCardAmount(float cardAmount) {
        this.cardAmount = cardAmount;
    }

    public int getGetNum() {
        return getNum;
    }

    public void setGetNum(int getNum) {
        this.getNum = getNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getGetCode() {
        return getCode;
    }

    public void setGetCode(String getCode) {
        this.getCode = getCode;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    /**
     * Stores the value as given; no rounding or check against orderAmount is done.
     */
    public void setTotalAmount(float totalAmount) {

        this.totalAmount = totalAmount;
    }
}
