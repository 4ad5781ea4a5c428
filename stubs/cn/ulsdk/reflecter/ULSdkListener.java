// Part of the stand-in for the UL SDK (see ULSdkReflecter): how the SDK answers the game.
package cn.ulsdk.reflecter;

public interface ULSdkListener
{
    void onResponse(String data);
}
