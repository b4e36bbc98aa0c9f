/*
 * A null element or negative index leaves the defaults null and -1.
 */
package AlraLin;

public class 
CPartRef 
{
	public Object Element = null;
	public int PartIdx = -1;
	
	public 
	CPartRef(Object Element, int PartIdx) 
	{
		super();
		if (Element != null && PartIdx >= 0)
		{
			this.Element = Element;
			this.PartIdx = PartIdx;
		}
	}
}
