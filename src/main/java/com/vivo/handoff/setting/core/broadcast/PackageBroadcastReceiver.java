/*
 * Keeps the hand-off app set in step with installed packages by reacting to package added,
 * replaced and removed broadcasts. onReceive maps the action to a case number and routes added and
 * replaced packages to onPackageAdd and removed ones to onPackageRemove. Both handlers read the
 * package name from the intent's data URI and pass it to the shared HandOffSetManagerImpl
 * singleton.
 */
package com.vivo.handoff.setting.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;

public class PackageBroadcastReceiver
        extends BroadcastReceiver
{
    private void onPackageAdd(Intent intent)
    {
        String action = intent.getAction();
        // Package broadcasts carry a package: URI, and its scheme-specific part is the bare
        // package name; the data is assumed to be present.
        String dataString = intent.getData().getSchemeSpecificPart();
        // Skips only a PACKAGE_REPLACED broadcast whose REPLACING extra is true. For example,
        // ADDED with REPLACING=true still calls tryAddSupportHandoffApp, while REPLACED with
        // REPLACING=true does nothing.
        if ((!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) || (!"android.intent.action.PACKAGE_REPLACED".equals(action))) {
            HandOffSetManagerImpl.getInstance().tryAddSupportHandoffApp(dataString);
        }
    }

    private void onPackageRemove(Intent intent)
    {
        // No check is made that the package is in the set; the delete is issued by package name
        // alone.
        String dataString = intent.getData().getSchemeSpecificPart();
        HandOffAppSet appSet = new HandOffAppSet();
        appSet.setAppPackage(dataString);
        // The delete matches by package; an id of -1 would mark a failed insert and be refused.
        appSet.setId(0);
        HandOffSetManagerImpl.getInstance().deleteHandOffSets(null, appSet);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        int i = -1;
        // A string switch in hash-then-equals form, where the hash picks a candidate and equals
        // confirms it, giving 0 for ADDED, 1 for REPLACED, 2 for REMOVED and -1 for anything else.
        int hashCode = action.hashCode();
        if (hashCode != -810471698)
        {
            if (hashCode != 525384130)
            {
                if ((hashCode == 1544582882) && (action.equals("android.intent.action.PACKAGE_ADDED")))
                {
                    i = 0;
                }
            }
            else if (action.equals("android.intent.action.PACKAGE_REMOVED"))
            {
                i = 2;
            }
        }
        else if (action.equals("android.intent.action.PACKAGE_REPLACED"))
        {
            i = 1;
        }
        // Cases 0 and 1 share the add path, and -1 falls through so the broadcast is ignored.
        if ((i != 0) && (i != 1))
        {
            if (i == 2)
            {
                onPackageRemove(intent);
            }
        }
        else
        {
            onPackageAdd(intent);
        }
    }
}
