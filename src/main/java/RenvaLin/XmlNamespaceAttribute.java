package RenvaLin;

/**
 * XML命名空间属性，表示一个命名空间。
 */
public class XmlNamespaceAttribute extends BaseState
{    
    /**
     * 命名空间的URI地址。
     */
    private String uri;

    /**
     * 命名空间的前缀。
     */
    private String prefix;
    
    /**
     * 命名空间是否已经被声明。
     */
    private boolean declared;
    
    /**
     * 构造
     */
    public XmlNamespaceAttribute()
    {
        // uri and prefix start empty; declared starts false.
        this("", "");
    }

    /**
     * 构造
     */
    public XmlNamespaceAttribute(String uri, String prefix)
    {
        this.uri = uri;
        // prefix must not be null, because toString calls prefix.equals.
        this.prefix = prefix;
    }

    /**
     * 获取命名空间的URI。
     * @return 命名空间的URI地址。
     */
    public String getUri()
    {
        return  uri;
    }

    /**
     * 获取命名空间的前缀。
     * @return 获取命名空间的前缀。
     */
    public String getPrefix()
    {
        return prefix;
    }
    
    /**
     * 获取命名空间是否已经被声明。
     * @return <code>true</code> 是。<br>
     *         <code>false</code> 否。
     */
    public boolean isDeclared()
    {
        return declared;
    }
    
    /**
     * 设置命名空间是否已经被声明。
     * @param declared <code>true</code> 是。<br>
     *         <code>false</code> 否。
     */
    public void setDeclared(boolean declared)
    {
        this.declared = declared;
    }

    /**
     * 判断当前命名空间与一个对象是否相同。<br>
     * 如果判断的对象是一个字符串，则判断字符串是否与当前命名空间的URI地址相同；
     * 字符串中含冒号“:”时，比较前先在两边都加上当前前缀。<br>
     * 
     * @return <code>true</code> 是。<br>
     *         <code>false</code> 否。
     */
    @Override
    public boolean equals(Object value)
    {
        // A String is compared with the URI, not the prefix; any other object falls back to the
        // inherited equals.
        if (value instanceof String)
        {
            String compareStr = (String)value;
            if (compareStr.indexOf(":") > 0)
            {
                compareStr = prefix + ":" + (String)value;
                return compareStr.equals(prefix + ":" + uri);
            }
            return compareStr.equals(uri);
        }
        return super.equals(value);
    }
    
    /**
     * 计算此对象的哈希代码值。<br>
     * @return 此对象的哈希表码。
     */
    @Override
    public int hashCode()
    {
        // Inherited unchanged; uri and prefix do not feed into it.
        return super.hashCode();
    }
    
    /**
     * 获得一个命名空间声明语句所对应的字符串。
     * @return XML命名空间声明语句所对应的字符串。
     */
    @Override
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("xmlns");
        // Prefix "xmlns" writes the form xmlns="u"; prefix "a" writes xmlns:a="u".
        if(!prefix.equals("xmlns"))
        {
            stringBuffer.append(":" + prefix);
        }
        stringBuffer.append("=\"" + uri + "\"");
        return stringBuffer.toString();
    }

    /**
     * 复制当前的命名空间，形成一个新的副本。
     * @return 命名空间的一个副本对象。
     * @exception CloneNotSupportedException 当发生错误时抛出此异常。
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * 判断当前的命名空间URI地址，是否与给定的URI相同。
     * @param uri 要判断的命名空间URI地址。
     * @return 判断结果。<br>
     *         <code>true</code> 相等。<br>
     *         <code>false</code> 不等。
     */
    public boolean matchesUri(String uri)
    {
        return StringUtil2.textEquals(this.uri, uri);
    }
}
