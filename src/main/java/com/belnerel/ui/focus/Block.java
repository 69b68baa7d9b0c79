package com.belnerel.ui.focus;

import java.io.Serializable;

/**
 *         根据td的属性，将行拆分成多个块
 */
public class Block extends Displayable implements Serializable{

}
