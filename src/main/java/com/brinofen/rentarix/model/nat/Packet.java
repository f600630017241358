/*
 * An empty Document subclass that serves as a common type for message packets.
 */
package com.brinofen.rentarix.model.nat;

import com.brinofen.rentarix.model.Document;

/**
 * 消息包的基类
 */
public class Packet extends Document {

    private static final long serialVersionUID = 3120374960826351214L;

}
