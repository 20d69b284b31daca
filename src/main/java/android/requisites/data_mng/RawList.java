/*
 * Concrete BaseData that adds nothing to the base constructor.
 */
package android.requisites.data_mng;

import android.content.Context;

public class RawList extends BaseData 
{
	public RawList(int id, Context context) {super(id, context);}
}
