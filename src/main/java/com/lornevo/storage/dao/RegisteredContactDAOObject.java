package com.lornevo.storage.dao;

import com.lornevo.data.Contact.Node;

public class RegisteredContactDAOObject extends DAOObject {

    public String getMsisdn() {
        return getValues().getAsString("MSISDN");
    }

    public void setMsisdn(String msisdn) {
        getValues().put("MSISDN", msisdn);
    }

    public void setNode(Node node) {
        getValues().put("NAME", node.getName());
        getValues().put("VALUE", node.getValue());
        getValues().put("TYPE", node.getType());
    }

    /**
     * Null for a row that holds no node.
     */
    public Node getNode() {
        if (getValues().getAsString("VALUE") == null) {
            return null;
        }
        Node node = new Node();
        node.setName(getValues().getAsString("NAME"));
        node.setValue(getValues().getAsString("VALUE"));
        node.setType(getValues().getAsInteger("TYPE"));
        return node;
    }
}
