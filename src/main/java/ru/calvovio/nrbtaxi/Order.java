/*
 * Serializable order record that the activities pass as the ORDER Intent extra and copy to and
 * from Parse objects.
 */
package ru.calvovio.nrbtaxi;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {
    public String objectId;
    public Date createDate;
    public String phoneNumber;
    public String fromAddress;
    public String toAddress;
    public int price;
    public String notes;
    public boolean isActive;
}
