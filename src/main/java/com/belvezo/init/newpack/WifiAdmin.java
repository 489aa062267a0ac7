/*
 * Wraps WifiManager to switch WiFi on or off and to look for an SSID in scan results. It also adds
 * and enables a network configuration and reads the current SSID, IP address and DHCP server
 * address. The constructor snapshots the connection info, creates a WiFi lock and turns WiFi on.
 * getCurrentSsid refreshes that snapshot and getIpAddress reads it, so an IP read reflects the
 * last constructor or getCurrentSsid call. createConfiguration removes any saved network with the
 * same SSID and returns a new, unsaved configuration, which addAndEnableNetwork then adds and
 * connects to.
 */
package com.belvezo.init.newpack;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import com.log.Logger;

//Manager WiFi add or connect.
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";

    private String ssid = "";
    private String address = "";

    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private WifiInfo connectionInfo;
    private List<ScanResult> scanResults;
    private List<WifiConfiguration> configuredNetworks;
    private Context context = null;

    public WifiAdmin(Context context) {
        this.context = context;
        // "wifi" is the value of Context.WIFI_SERVICE; the manager is taken from the application
        // context rather than the given one.
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
        this.connectionInfo = this.wifiManager.getConnectionInfo();

        // getSSID wraps a text name in double quotes, so the quotes are stripped for the log; this
        // line needs getConnectionInfo to have returned non-null.
        Logger.print(TAG, "初始化前的wifi：" + connectionInfo.getSSID().trim().replaceAll("\"", "") + " IP：" + intToIp(getIpAddress()));

        createWifiLock();
        enableWifi();
    }

    public void enableWifi(){
        if(!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
    }

    public void disableWifi(){
        if(wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(false);
        }
    }

    public boolean isNetworkFound(String ssid){
        boolean result = false;
        // startScan only requests a scan, and getScanResults returns the latest finished results,
        // which may come from an earlier scan. An empty list gives false.
        wifiManager.startScan();
        this.scanResults = this.wifiManager.getScanResults();
        for(ScanResult scanResult: this.scanResults){
            // Scan-result SSIDs are unquoted, so the plain name is compared exactly and
            // case-sensitively; a null ssid argument throws.
            if(ssid.equals(scanResult.SSID)){
                result = true;
                break;
            }
        }
        return result;
    }

    public String getCurrentSsid(){

        // Refetches the manager and connection info, so the returned name and later getIpAddress
        // calls reflect the live connection.
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        return this.connectionInfo.getSSID().trim().replaceAll("\"", "");
    }

    public String getGatewayIp(){
        // serverAddress is the DHCP server address, stored low byte first as intToIp expects.
        return this.intToIp(this.wifiManager.getDhcpInfo().serverAddress);
    }

    public int getIpAddress(){
        // Reads the cached snapshot, not the live state; 0 means no address.
        return this.connectionInfo == null?0:this.connectionInfo.getIpAddress();
    }

    public String intToIp(int addr){
        // The int stores the address low byte first, so bytes are taken from least to most
        // significant: 0x04030201 gives 1.2.3.4. The & 255 mask also drops sign bits, so a
        // negative int still yields parts from 0 to 255.
        return (addr & 255) + "." + (addr >> 8 & 255) + "." + (addr >> 16 & 255) + "." + (addr >> 24 & 255);
    }

    public void acquireLock(){
        // WifiLock is reference-counted by default, so each acquire adds one hold.
        this.wifiLock.acquire();
    }

    public void renewLock(){
        // Adds a hold only when the lock is already held, so it never takes the first hold.
        if(this.wifiLock.isHeld()){
            this.wifiLock.acquire();
        }
    }

    private void createWifiLock(){
        this.wifiLock = this.wifiManager.createWifiLock("CardHotspot");
    }

    public void addAndEnableNetwork(WifiConfiguration configuration){
        int wcgID = this.wifiManager.addNetwork(configuration);
        // Passing true disables the other saved networks, so the system tries to connect to this
        // one.
        this.wifiManager.enableNetwork(wcgID, true);
    }

    // type: 1 = no password, 2 = WEP, 3 = WPA
    public WifiConfiguration createConfiguration(String SSID, String password, int type){
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        // A text SSID must be wrapped in double quotes, e.g. Office becomes "Office".
        configuration.SSID = "\"" + SSID + "\"";
        // Any saved network with this SSID is removed as a side effect, before the new settings
        // are built.
        WifiConfiguration temp = findConfiguredNetwork(SSID);
        if(temp != null){
            this.wifiManager.removeNetwork(temp.networkId);
        }

        // A type other than 1, 2 or 3 matches no branch and returns a configuration with only the
        // SSID set.
        if (type == 1) {
            // Open network: no key management and an empty first WEP key.
            configuration.wepKeys[0] = "";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }

        if(type == 2){
            configuration.hiddenSSID = true;
            // The WEP key is quoted, which is the form for a text key.
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }

        if (type == 3) {
            // Quoting the pre-shared key marks it as a passphrase rather than a hex key.
            configuration.preSharedKey = "\"" + password + "\"";
            // hiddenSSID makes the system probe for the SSID by name, so a network that does not
            // broadcast can still be joined.
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }

        return configuration;
    }

    private WifiConfiguration findConfiguredNetwork(String SSID) {
        WifiConfiguration result = null;
        List<WifiConfiguration> configNetworks = this.wifiManager.getConfiguredNetworks();
        for(WifiConfiguration configuration:configNetworks){
            // Saved SSIDs carry quotes, so the target is compared in quoted form; the first match
            // wins.
            if(configuration.SSID.equals("\"" + SSID + "\"")){
                result = configuration;
                break;
            }
        }
        return result;
    }
}
