/*
 * Receives battery broadcasts. For a battery-changed intent it reads the charge extras, stores the
 * temperature in whole degrees on the service passed to the constructor, and logs a description of
 * the battery health. The service's temperatureReading field is the only state written here.
 */
package app.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import rpm.service.RpmService;

public class BatteryReceiver extends BroadcastReceiver {
	
	   /**
	    * Set once by the constructor; every battery-changed broadcast overwrites its
	    * temperatureReading field.
	    */
	   public  final RpmService service; 

        public BatteryReceiver(RpmService service)
        {
        	this.service=service;
        }	
        
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("RpmService", "= = = = = = registerBroadcastReceiver enter");
			String action = intent.getAction();
			Log.d("RpmService","= = = = = = registerBroadcastReceiver action = " + action);
			
			// Only battery-changed broadcasts are handled; any other action produces just the two
			// log lines above.
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				
			    int level = intent.getIntExtra("level", 0);
			    int scale = intent.getIntExtra("scale", 0);
			    int voltage = intent.getIntExtra("voltage", 0);
			   
	            // The extra is divided by 10 with integer division, which truncates: 375 becomes
	            // 37.
	            int temperature = (intent.getIntExtra("temperature", 0)) / 10;
	            Log.i("= = = = = = Battery", "temperature 电池温度 = " + temperature);
	            // This second read, with a default of -1, replaces the first value. When the extra
	            // is missing both reads give 0, because -1 / 10 truncates toward zero.
	            temperature = (intent.getIntExtra("temperature", -1))/10;
	            Log.i("= = = = = = Battery", "EXTRA_TEMPERATURE 电池温度 = " + temperature);
	            
	            // The service gets the value from the second read, in whole degrees.
	            service.temperatureReading = temperature;
	            
	            String technology = intent.getStringExtra("technology");
	            //电池充电状态
	            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
	            
	            //电池健康状态
	            int healthState = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
	            // Stays empty for the cold, unspecified-failure and unlisted health codes, so the
	            // log line then shows nothing after its label.
	            String stateString = "";
	            switch(healthState)
	            {
	                case BatteryManager.BATTERY_HEALTH_COLD:  
	                    break;
	                case BatteryManager.BATTERY_HEALTH_DEAD:  
	                    stateString = "BATTERY_HEALTH_DEAD: 电池没有电 !!!";
	                    break;
	                case BatteryManager.BATTERY_HEALTH_GOOD:  
	                    stateString = "BATTERY_HEALTH_GOOD: 状态良好";
	                    break;
	                case BatteryManager.BATTERY_HEALTH_OVERHEAT:  
	                    stateString = "BATTERY_HEALTH_OVERHEAT: 电池过热 !!!"; 
	                    break;
	                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
	                    stateString = "BATTERY_HEALTH_OVER_VOLTAGE: 电池电压过高 !!!";
	                    break;
	                case BatteryManager.BATTERY_HEALTH_UNKNOWN: 
	                    stateString = "BATTERY_HEALTH_UNKNOWN: 未知错误"; 
	                    break;
	                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 
	                    break;
	                default:
	                    break;
	            }
	            
	            Log.i("= = = = = = Battery", "BatteryTemp state = " + stateString);
			}
		}
	}
