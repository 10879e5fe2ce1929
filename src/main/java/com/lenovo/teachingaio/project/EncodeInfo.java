/*
 * Stream description that the encoder sends in onStart: the codec type code and the frame width
 * and height.
 */
package com.lenovo.teachingaio.project;

public class EncodeInfo {
    public int encodeType;
    public int width;
    public int height;
}
