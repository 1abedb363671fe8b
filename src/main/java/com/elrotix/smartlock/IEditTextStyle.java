package com.elrotix.smartlock;

/**
 * Validation rule for a text input: check() decides validity and getErrorId() gives the error
 * message id.
 */
public interface IEditTextStyle{
    /**
     * 获取错误信息id
     * @return 返回错误信息id
     */
    public  int getErrorId();

    /**
     * 判断是否正确
     * @param text 对应的String
     * @return 是否正确
     */
    boolean check(String text);
    //创建一个实体类
    IEditTextStyle getEntity(Object... values);


}
