/*
 * Holds one MyMenuInterface callback for opening and closing the side menu; getMenuInterface
 * returns null until setMenuInterface stores one.
 */
package com.sollatix.jbxg.myInterface;

// 侧边栏开启关闭接口
public class MenuInterface {
    private MyMenuInterface myMenuInterface;
    public interface MyMenuInterface{
        public void setOpenMenu();
        public void setCloseMenu();
    }
    public void setMenuInterface(MyMenuInterface myMenuInterface){
        this.myMenuInterface = myMenuInterface;
    }
    public MyMenuInterface getMenuInterface(){
        return myMenuInterface;
    }

}
