/*
 * Holds a point in time as one double: the whole part is a day number and the fraction is the part
 * of the day elapsed. Static methods convert between that number and calendar fields, and instance
 * methods mostly apply them to the single field date_. getDate builds a day number from the day
 * number of the previous 31 December, the days before the month and the day. getYear, getMonth and
 * getDay walk the same tables backwards, each later one calling the earlier ones. Time fields are
 * multiplied out of the fraction in milliseconds, and format turns a value into zero-padded text
 * chosen by a style code.
 */
package exc.com;

import java.util.Calendar;

// Date as days since 31 December 1899, the time of day as the fraction;
// valid years are 1900 to 2079.

	 public class WCDate
	 { public static final int SUNDAY = 0;
	   /**
	    * Weekday numbers run 0 to 6 from Sunday, the order getWeekDay returns and dayNames is
	    * indexed in.
	    */
	   public static final int MONDAY = 1;
	   public static final int TUESDAY = 2;
	   public static final int WEDNESDAY = 3;
	   public static final int THURSDAY = 4;
	   public static final int FRIDAY = 5;
	   public static final int SATURDAY = 6;

	   /**
	    * Separators for format; NONE, the char 0, makes format write the fields with no separator
	    * at all.
	    */
	   public static final char DASH = '-';
	   public static final char SLASH = '/';
	   public static final char COLON = ':';
	   public static final char NONE = 0;

	   /**
	    * Style codes for format: date layouts are 0 to 3 and 13 to 15, time layouts 10 to 12.
	    */
	   public static final int YYYYMMDD = 0;
	   public static final int MMDDYYYY = 1;
	   public static final int MMDDYY = 2;
	   public static final int MMDD = 3;

	   public static final int HHMMSS = 10;
	   public static final int HHMMSSmilli = 11;
	   public static final int SSmilli = 12;

	   public static final int DDMMYYYY = 13;
	   public static final int DDMMYY = 14;
	   public static final int DDMM = 15;

	   /**
	    * Row is the month number minus one; column 0 holds the full name, column 1 the
	    * three-letter form.
	    */
	   public static final String[][] monthNames = {{"January","Jan"},{"February","Feb"},{"March","Mar"},
				  								     {"April","Apr"},{"May","May"},{"June","Jun"},
				  								     {"July","Jul"},{"August","Aug"},{"September","Sep"},
				  								     {"October","Oct"},{"November","Nov"},{"December","Dec"}};

	   /**
	    * Indexed by the 0 to 6 result of getWeekDay, with the same two columns as monthNames.
	    */
	   public static final String[][] dayNames = {{"Sunday","Sun"},{"Monday","Mon"},{"Tuesday","Tue"},
												  {"Wednesday","Wed"},{"Thursday","Thu"},{"Friday","Fri"},
												  {"Saturday","Sat"}};	   
	   /**
	    * Dividing a millisecond count by this gives the day fraction stored after the decimal
	    * point.
	    */
	   public static final double MilliSecsInDay = 86400000.0; 

	   private static final double HoursInMilliSecs = 3600000.0; 
	   private static final double MinutesInMilliSecs = 60000.0;	  

	   /**
	    * Also 0 whenever a constructor or setter is given a date that getDate rejects.
	    */
	   private double date_ = 0.0;

       /**
        * Starts at the current local date and time from now().
        */
       public WCDate() { 
		      date_ = now(); 
	   }

	   public WCDate(double date) { 
	          date_ = date; 
	   }

	   /**
	    * A year outside the table or a day not in its month leaves date_ at 0, as getDate returns.
	    */
	   public WCDate(int year,int month,int day) { 		  
		      date_ = getDate(year,month,day,0,0,0,0); 
	   }

	   public WCDate(int year,int month,int day,int hour,int minutes,int seconds) { 
		   	  date_ = getDate(year,month,day,hour,minutes,seconds,0); 
	   }

	   public WCDate(int year,int month,int day,int hour,int minutes,int seconds,int milli) { 
		   	  date_ =  getDate(year,month,day,hour,minutes,seconds,milli); 
	   }

       /**
        * Adds the raw value, day and fraction alike, so the argument acts as a span of days.
        */
       public void add(WCDate date) {
              date_ += date.getDateTime();
       }

       /**
        * Whole days move only the day number, so the time fraction is kept.
        */
       public static double addDays(double date,int days) {
              return date+days;
       }

       public void addDays(int days) {
		      date_ += days;
       }

       /**
        * Shifts the month count, carries whole years, then rebuilds the date at midnight with the
        * same day of month. Example: month 11 plus 3 gives 14, so the year grows by (14-1)/12 = 1
        * and the month becomes (13%12)+1 = 2.
        */
       public void addMonth(int months) {
	          int year = getYear();
              int month = getMonth()+months;
              if(month > 12) {
				 year += ((month-1)/12);
                 month = ((month-1)%12)+1;
              } 
			  else
			  if(month < 1) {
				 // Java division and remainder truncate toward zero, so month 0 gives year-1 and
				 // month 12, month -1 gives year-1 and month 11, and month -12 gives year-2 and
				 // month 12.
				 year += (month-12)/12;
            	 month = 12+(month%12);
              }                       
		      // getDate yields 0 when the kept day does not exist in the new month, such as day 31
		      // in a 30-day month.
		      date_ = getDate(year,month,getDay()); 
       }

	   /**
	    * Day 29 of month 2 moved into a year that is not leap is rejected by getDate, giving 0.
	    */
	   public void addYear(int years) {
		      date_ = getDate(getYear()+years,getMonth(),getDay()); 
       }

	   /**
	    * The casts drop the time of both values, so the result counts calendar days and is
	    * positive when this date is later.
	    */
	   public int daysBetween(WCDate date) {
		      return ((int) date_) - ((int) date.getDate());
       }
	  
	   /**
	    * month must be 1 to 12; index 0 of both tables holds 0.
	    */
	   public static int daysInMonth(int year,int month) {
				 return (isLeapYear(year) ? 
						 daysInMonthLeap[month] 
						 : daysInMonth[month]);
	   }

	   /**
	    * Only the whole-day parts are compared, so two times on the same day are equal.
	    */
	   public boolean equals(WCDate date) { 
			  return getDate()==date.getDate();
       }
					
	   /**
	    * Hours in the day fraction, truncated: 0.75 times 86400000 is 64800000 ms, and divided by
	    * 3600000 that gives 18.
	    */
	   private static int fastHH(double time){
			   return (int) ((time*MilliSecsInDay)/HoursInMilliSecs);		 
	   }
		
	   /**
	    * Takes off the whole hours, turned back into a day fraction, and converts what is left to
	    * minutes, truncated.
	    */
	   private static int fastMM(double time){
			   return (int) ((MilliSecsInDay*(time-fastHH(time)*
							 HoursInMilliSecs/MilliSecsInDay))/MinutesInMilliSecs);
	   }		

	   private static int fastSec(double time){
			   // time left after the full hours
			   double rest = time-fastHH(time)*HoursInMilliSecs/MilliSecsInDay;
			   // The 0.001 second added before truncating keeps a value such as 29.9996 from
			   // reading as 29; it can also lift the result to 60, which format carries into the
			   // minutes.
			   return (int) (0.001+(MilliSecsInDay*(rest-
												    fastMM(rest)*MinutesInMilliSecs/MilliSecsInDay))/1000.0);
	   }
		
	   /**
	    * Each DD style swaps month and day and falls through into its MM twin, so day-first text
	    * reuses the same code. Example: month 3, day 5 in style DDMM with DASH gives 05-03.
	    */
	   public static String format(double date,int style,char sep) { 
				   StringBuffer buff = new StringBuffer();
				   int temp;
				   int month = getMonth(date);
				   int day = getDay(date);
				   int year = getYear(date);
						
				   switch(style) {
				   case DDMMYYYY : temp = month;
								   month = day;
								   day = temp;
				   case MMDDYYYY : if(month < 10) buff.append('0');
									   buff.append(month);
									   if(sep != NONE) buff.append(sep);
									   if(day < 10) buff.append('0');
										   buff.append(day);
										   if(sep != NONE) buff.append(sep);
										   buff.append(year);
						   break;
				   case YYYYMMDD : buff.append(year);
								   if(sep != NONE) buff.append(sep);						
								   if(month < 10)  buff.append('0');							
								   buff.append(month);							   							
									   if(sep != NONE) buff.append(sep);								
									   if(day < 10) buff.append('0');							
										   buff.append(day);								
						   break;
				   case DDMMYY   : temp = month;
								   month = day;
								   day = temp;
				   case MMDDYY   : if(month < 10) buff.append('0');
									   buff.append(month);
									   if(sep != NONE) buff.append(sep);
									   if(day < 10) buff.append('0');
									   buff.append(day);							   
									   if(sep != NONE) buff.append(sep);
									   // Only the last two digits of the year, padded so 5 prints
									   // as 05.
									   temp = year%100;								  
									   if(temp < 10) buff.append('0');							  
									   buff.append(temp); 
						   break;
									case DDMM     : temp = month;
													month = day;
													day = temp;
									case MMDD     : if(month < 10) buff.append('0');
														buff.append(month);
													if(sep != NONE) buff.append(sep);
													if(day < 10) buff.append('0');
													buff.append(day);
							 break;
					case HHMMSS   : 
					// HHMMSS falls through; the two styles differ only in the millisecond suffix
					// appended at the end.
					case HHMMSSmilli : double time = getTime(date); 
									   int hours = fastHH(time);
									   int mins  = fastMM(time);
									   int sec   = fastSec(time);
									  
									   // A second count of 60 from fastSec carries into minutes
									   // and hours, and hour 24 wraps to 0 without changing the
									   // day.
									   if(sec == 60) { sec = 0; mins++; }
									   if(mins == 60) {
											mins = 0;
											hours++;
											if (hours >= 24) hours = 0;
									   }
									  
									   if(hours < 10) buff.append('0');
									   buff.append(hours);
									   if(sep != NONE) buff.append(sep);
									   if(mins < 10) buff.append('0');
									   buff.append(mins);
									   if(sep != NONE) buff.append(sep);
									   if(sec < 10) buff.append('0');
									   buff.append(sec);
										
									   if(style == HHMMSSmilli) {
											 int milli = getMilli(date);
											 buff.append('.');
											 // Pads the milliseconds to three digits: 7 prints as
											 // 007, 45 as 045.
											 if(milli < 10) buff.append("00");
											 else
											 if(milli < 100) buff.append('0'); 
											 buff.append(milli);
									   }
						  break;
					// sec is the variable declared in the HHMMSS case, reused because the whole
					// switch body is one scope; milli is declared anew because the earlier one
					// lives inside an if block.
					case SSmilli  : sec = fastSec(getTime(date));
									int milli = getMilli(date);
									if(sec < 10) buff.append('0');
									buff.append(sec);
									buff.append('.');
									if(milli < 10) buff.append("00");
									else
									if(milli < 100) buff.append('0'); 
									buff.append(milli);
						  break;
				   }
				   // A style code not handled above appends nothing.
				   return buff.toString();
			}

			public String format(int style) {   
				   return format(date_,style,NONE);
			}
		
			public String format(int style,char sep) {   
				   return format(date_,style,sep);
			}		
		
			/**
			 * Whole day number with the time dropped; getDateTime keeps the fraction.
			 */
			public double getDate() { 
					   return Math.floor(date_);
			}
		
			public static double getDate(double date) { 
					   return Math.floor(date);
			}
		
			public static double getDate(int year,int month,int day) {		   		   
					   return getDate(year,month,day,0,0,0,0);
			}

			/**
			 * Returns 0 when isValidDate rejects year, month or day; the time units are not
			 * range-checked and are simply added as a fraction. Example: year 2000 is leap, so
			 * month 3, day 1 gives 36524 + 60 + 1 = 36585.
			 */
			public static double getDate(int year,int month,int day,int hour,int minute,int second,int milli) {  
				   double date = 0;
				   if(isLeapYear(year)) {
						 if(isValidDate(true,year,month,day))
							   date = daysToJan1st[year-1900]+daysTo1stLeap[month]+day+
									  toTime(hour,minute,second,milli);
				   } else {		  
						 if(isValidDate(false,year,month,day))
							   date = daysToJan1st[year-1900]+daysTo1st[month]+day+
									  toTime(hour,minute,second,milli);
				   }
				   return date;
			}
		
			public double getDateTime() {
					   return date_;
			}

			public int getDay() {   
				   return getDay(date_);
			}
	
			/**
			 * Takes off the previous 31 December and the days before the month, and the floor
			 * drops the time. Example: 36585.5 in year 2000, month 3 gives 36585.5 - 60 - 36524 =
			 * 1.5, so day 1.
			 */
			public static int getDay(double date) {
				   int month = getMonth(date);
				   int day = 0;
				   int year = getYear(date);
				   if (year < 1900) return 0; // less than 1900
				   if(isLeapYear(year)) {
						 day = (int) Math.floor(date-daysTo1stLeap[month]-daysToJan1st[year-1900]);		  
				   } else 
							 day = (int) Math.floor(date-daysTo1st[month]-daysToJan1st[year-1900]);
				   return day;
			}
		
			public static String getDayName(double date) {
				   return dayNames[getWeekDay(date)][0];
			}
			
			public static String getDayNameAbbr(double date) {
				   return dayNames[getWeekDay(date)][1];
			}
			
			public int getHH() { return fastHH(getTime());
			}
				
			/**
			 * Day of the year from 1: the cast applies to date_ alone before the day number of the
			 * previous 31 December is subtracted.
			 */
			public int getJulianDay() {   
				   return (int) date_-daysToJan1st[getYear()-1900];
			}
		
			public String getMDY() { 
					   return getMDY(date_);
			}
		
			/**
			 * Passes true for longstring to the three-argument form.
			 */
			public static String getMDY(double date) { 
					   return getMDY(date,true);
			}
		
			public static String getMDY(double date,boolean longstring) { 
					   return GUtil.lang.formatDate(date,longstring);
			}

			public int getMM() { 
					   return fastMM(getTime());
			}
		
			public int getMilli() { 
					   return getMilli(date_);
			}

			/**
			 * The fraction times 86400 is the seconds since midnight, and the part of that after
			 * the point, times 1000 and truncated, is the milliseconds; 0.25 of a day plus half a
			 * second gives about 21600.5 and so about 500.
			 */
			public static int getMilli(double date) {
				   double time = getTime(date)*86400.0; // seconds in this day
				   return (int) (1000.0*(time-Math.floor(time)));
			}
		
			public int getMonth() {   
				   return getMonth(date_);
			}

			/**
			 * Turns the date into a day of the year and returns the month before the first one
			 * whose days-before count reaches it. Example: day 61 of a leap year passes 31 and 60,
			 * stops at 91 for month 4 and returns 3.
			 */
			public static int getMonth(double date) {
				   int year = getYear(date);
				   if(year < 1900) return 0; // less than 1900 not supported
				   int day = (int) Math.floor(date-daysToJan1st[year-1900]);
				   if(isLeapYear(year)) {
						 for (int mon = 1; mon <= 12; mon++)
							   if (day <= daysTo1stLeap[mon]) return mon-1;
				   } else {
						for (int mon = 1; mon <= 12; mon++)
							if (day <= daysTo1st[mon]) return mon-1;
				   }
				   // A day of the year above the entry for month 12 lies in December.
				   return 12;
			}
		
			/**
			 * Needs getMonth to return 1 to 12.
			 */
			public static String getMonthName(double date) {
					   return monthNames[getMonth(date)-1][0];
			}
		
			public static String getMonthNameAbbr(double date) {
					   return monthNames[getMonth(date)-1][1];
			}
		
			public int getSec() { 
					   return fastSec(getTime());
			}

			public double getTime() {   
					   return getTime(date_);
			}
		
			/**
			 * Part of the day elapsed, from 0 up to but not including 1; 0.5 is noon.
			 */
			public static double getTime(double date) {
					   return date-Math.floor(date);
			}
		
			public int getWeekDay() { 
					   return getWeekDay(date_);
			}

			/**
			 * A day-of-week congruence that counts January and February as months 13 and 14 of the
			 * same year. Keeping the year instead of going back one raises year + year/4 -
			 * year/100 + year/400 by 1, and by 1 more in a leap year, so day is lowered by 2 or 1
			 * to cancel it. Example: year 2000, month 3, day 1 sums to 2495, and 2495 % 7 = 3,
			 * WEDNESDAY.
			 */
			public static int getWeekDay(double date) {
				   int year = getYear(date);
				   int month = getMonth(date);
				   int day = getDay(date);

				   if (month == 1 || month == 2) {
						 if (isLeapYear(year)) day -= 2;
						 else day--;
						 month += 12;
				   }

				   return (1 + day + (2*month) + (3*(month + 1)/5) + year + (year/4) -
				   (year/100) + (year/400))%7;
			}
		
			public int getYear() {   
					   return getYear(date_);
			}

			/**
			 * Finds the first entry at or after the day, entry i being the last day of year
			 * 1899+i. Example: 36585 is above daysToJan1st[98], so the scan starts at 99 and stops
			 * at 101 (36890), giving 2000; day 0 stops at index 0 and gives 1899, which getMonth
			 * and getDay treat as unsupported.
			 */
			public static int getYear(double date) {
				   if(date < 0) return 0; // before the first table day not supported
				   if(Math.floor(date) > daysToJan1st[daysToJan1st.length-1]) return 0; // beyond the table not supported
				   int day = (int) Math.floor(date);
				   final int half = 98;       // split point of the search in daysToJan1st[]
				   int year = 0;
				   if(day > daysToJan1st[half]) {
						   for (year = half+1; year < daysToJan1st.length; year++)
								 if (day <= daysToJan1st[year]) break;
				   } else {
								   for (year = 0; year <= half; year++)
									if (day <= daysToJan1st[year]) break;
				   }
				   return year+1899;
			}
		
			/**
			 * Compares the full values, time included, unlike equals.
			 */
			public boolean isAfter(WCDate date) { 
					   return date_ > date.getDateTime();
			}
		
			public boolean isBefore(WCDate date) { 
					   return date_ < date.getDateTime();
			}
		
			/**
			 * Under this rule 1900 is not leap, matching the 365 days the table gives it.
			 */
			public static boolean isLeapYear(int year) { 
					   return ((year%4 == 0) && (year%100 != 0)) || year%400 == 0;
			}
		
			public static boolean isValidDate(int year,int month,int day) {

					   return isValidDate(isLeapYear(year),year,month,day);
			}

			/**
			 * The year index must be 0 to 179, a year that has a closing entry in the table. The
			 * month checks come before the array lookups and || stops at the first true, so a
			 * month outside 1 to 12 never indexes the tables.
			 */
			private static boolean isValidDate(boolean leap,int year,int month,int day) {
				   boolean result = true;
				   year -= 1900;
				   if((year < 0) || (year > daysToJan1st.length-2) || month < 1 || month > 12 || 
					  day < 1 || (leap && day > daysInMonthLeap[month]) || (!leap && day > daysInMonth[month]))
						 result = false;
				   return result;
			}

			/**
			 * Calendar.getInstance uses the default time zone; its MONTH field starts at 0, hence
			 * the +1.
			 */
			public static double now() {
					   Calendar gc = Calendar.getInstance();
					   return getDate(gc.get(gc.YEAR),gc.get(gc.MONTH)+1,gc.get(gc.DAY_OF_MONTH),
									   gc.get(gc.HOUR_OF_DAY),gc.get(gc.MINUTE),gc.get(gc.SECOND),
									   gc.get(gc.MILLISECOND));
			}

			public void setDate(double date) { 
					   date_ = date;
			}

			public void setDate(int year,int month,int day) { 
					   date_ = getDate(year,month,day,0,0,0,0);
			}
		
			public void setDate(int year,int month,int day,int hour,int min,int sec,int milli) { 
					   date_ = getDate(year,month,day,hour,min,sec,milli);
			}

			/**
			 * Throws with code 500 when the argument is later, so the stored result, the span
			 * between the two, is never below 0.
			 */
			public void subtract(WCDate date) throws WCDateException {
					   if(date_ < date.getDateTime())				  
							 throw new WCDateException(date_+"<"+date.getDate(),500);
					   date_ -= date.getDateTime();
			}

			/**
			 * Example: 6 hours gives 21600000 / 86400000 = 0.25; totals of a day or more are not
			 * limited and spill into the whole part.
			 */
			public static double toTime(int hours,int minutes,int seconds,int milli) {
					   return (hours*HoursInMilliSecs
							   +minutes*MinutesInMilliSecs
							   +seconds*1000.0
							   +milli)/MilliSecsInDay;
			}

			/**
			 * Midnight of the current day as a whole day number.
			 */
			public static double today() {   
					   return Math.floor(now());
			}

			/**
			 * 181 entries: index 0 is the origin day itself and index 180 closes the last year
			 * isValidDate accepts.
			 */
			static final int[] daysToJan1st = new int[181];
			/**
			 * Indexed by month number; January's entry and index 0 stay at the default 0.
			 */
			static final int[] daysTo1st = new int[13];
			static final int[] daysTo1stLeap = new int[13];
			/**
			 * Indexed by month number; the leap table differs only in February.
			 */
			static final int[] daysInMonth = new int[13];
			static final int[] daysInMonthLeap = new int[13];	  
				
			static {
				// day number of 31 December before the year 1900+index
				
				daysToJan1st[1]=365;daysToJan1st[2]=730;daysToJan1st[3]=1095;
				daysToJan1st[4]=1460;daysToJan1st[5]=1826;daysToJan1st[6]=2191;
				daysToJan1st[7]=2556;daysToJan1st[8]=2921;daysToJan1st[9]=3287;
				daysToJan1st[10]=3652;daysToJan1st[11]=4017;daysToJan1st[12]=4382;
				daysToJan1st[13]=4748;daysToJan1st[14]=5113;daysToJan1st[15]=5478;
				daysToJan1st[16]=5843;daysToJan1st[17]=6209;daysToJan1st[18]=6574;
				daysToJan1st[19]=6939;daysToJan1st[20]=7304;daysToJan1st[21]=7670;
				daysToJan1st[22]=8035;daysToJan1st[23]=8400;daysToJan1st[24]=8765;
				daysToJan1st[25]=9131;daysToJan1st[26]=9496;daysToJan1st[27]=9861;
				daysToJan1st[28]=10226;daysToJan1st[29]=10592;daysToJan1st[30]=10957;
				daysToJan1st[31]=11322;daysToJan1st[32]=11687;daysToJan1st[33]=12053;
				daysToJan1st[34]=12418;daysToJan1st[35]=12783;daysToJan1st[36]=13148;
				daysToJan1st[37]=13514;daysToJan1st[38]=13879;daysToJan1st[39]=14244;
				daysToJan1st[40]=14609;daysToJan1st[41]=14975;daysToJan1st[42]=15340;
				daysToJan1st[43]=15705;daysToJan1st[44]=16070;daysToJan1st[45]=16436;
				daysToJan1st[46]=16801;daysToJan1st[47]=17166;daysToJan1st[48]=17531;
				daysToJan1st[49]=17897;daysToJan1st[50]=18262;daysToJan1st[51]=18627;
				daysToJan1st[52]=18992;daysToJan1st[53]=19358;daysToJan1st[54]=19723;
				daysToJan1st[55]=20088;daysToJan1st[56]=20453;daysToJan1st[57]=20819;
				daysToJan1st[58]=21184;daysToJan1st[59]=21549;daysToJan1st[60]=21914;
				daysToJan1st[61]=22280;daysToJan1st[62]=22645;daysToJan1st[63]=23010;
				daysToJan1st[64]=23375;daysToJan1st[65]=23741;daysToJan1st[66]=24106;
				daysToJan1st[67]=24471;daysToJan1st[68]=24836;daysToJan1st[69]=25202;
				daysToJan1st[70]=25567;daysToJan1st[71]=25932;daysToJan1st[72]=26297;
				daysToJan1st[73]=26663;daysToJan1st[74]=27028;daysToJan1st[75]=27393;
				daysToJan1st[76]=27758;daysToJan1st[77]=28124;daysToJan1st[78]=28489;
				daysToJan1st[79]=28854;daysToJan1st[80]=29219;daysToJan1st[81]=29585;
				daysToJan1st[82]=29950;daysToJan1st[83]=30315;daysToJan1st[84]=30680;
				daysToJan1st[85]=31046;daysToJan1st[86]=31411;daysToJan1st[87]=31776;
				daysToJan1st[88]=32141;daysToJan1st[89]=32507;daysToJan1st[90]=32872;
				daysToJan1st[91]=33237;daysToJan1st[92]=33602;daysToJan1st[93]=33968;
				daysToJan1st[94]=34333;daysToJan1st[95]=34698;daysToJan1st[96]=35063;
				daysToJan1st[97]=35429;daysToJan1st[98]=35794;daysToJan1st[99]=36159;
				daysToJan1st[100]=36524;daysToJan1st[101]=36890;daysToJan1st[102]=37255;
				daysToJan1st[103]=37620;daysToJan1st[104]=37985;daysToJan1st[105]=38351;
				daysToJan1st[106]=38716;daysToJan1st[107]=39081;daysToJan1st[108]=39446;
				daysToJan1st[109]=39812;daysToJan1st[110]=40177;daysToJan1st[111]=40542;
				daysToJan1st[112]=40907;daysToJan1st[113]=41273;daysToJan1st[114]=41638;
				daysToJan1st[115]=42003;daysToJan1st[116]=42368;daysToJan1st[117]=42734;
				daysToJan1st[118]=43099;daysToJan1st[119]=43464;daysToJan1st[120]=43829;
				daysToJan1st[121]=44195;daysToJan1st[122]=44560;daysToJan1st[123]=44925;
				daysToJan1st[124]=45290;daysToJan1st[125]=45656;daysToJan1st[126]=46021;
				daysToJan1st[127]=46386;daysToJan1st[128]=46751;daysToJan1st[129]=47117;
				daysToJan1st[130]=47482;daysToJan1st[131]=47847;daysToJan1st[132]=48212;
				daysToJan1st[133]=48578;daysToJan1st[134]=48943;daysToJan1st[135]=49308;
				daysToJan1st[136]=49673;daysToJan1st[137]=50039;daysToJan1st[138]=50404;
				daysToJan1st[139]=50769;daysToJan1st[140]=51134;daysToJan1st[141]=51500;
				daysToJan1st[142]=51865;daysToJan1st[143]=52230;daysToJan1st[144]=52595;
				daysToJan1st[145]=52961;daysToJan1st[146]=53326;daysToJan1st[147]=53691;
				daysToJan1st[148]=54056;daysToJan1st[149]=54422;daysToJan1st[150]=54787;
				daysToJan1st[151]=55152;daysToJan1st[152]=55517;daysToJan1st[153]=55883;
				daysToJan1st[154]=56248;daysToJan1st[155]=56613;daysToJan1st[156]=56978;
				daysToJan1st[157]=57344;daysToJan1st[158]=57709;daysToJan1st[159]=58074;
				daysToJan1st[160]=58439;daysToJan1st[161]=58805;daysToJan1st[162]=59170;
				daysToJan1st[163]=59535;daysToJan1st[164]=59900;daysToJan1st[165]=60266;
				daysToJan1st[166]=60631;daysToJan1st[167]=60996;daysToJan1st[168]=61361;
				daysToJan1st[169]=61727;daysToJan1st[170]=62092;daysToJan1st[171]=62457;
				daysToJan1st[172]=62822;daysToJan1st[173]=63188;daysToJan1st[174]=63553;
				daysToJan1st[175]=63918;daysToJan1st[176]=64283;daysToJan1st[177]=64649;
				daysToJan1st[178]=65014;daysToJan1st[179]=65379;daysToJan1st[180]=65744;
			
				// days from begin of a year to the 1st day of the month
				
				daysTo1st[2] = 31;daysTo1st[3] = 59;daysTo1st[4] = 90;
				daysTo1st[5] = 120;daysTo1st[6] = 151;daysTo1st[7] = 181;
				daysTo1st[8] = 212;daysTo1st[9] = 243;daysTo1st[10] = 273;
				daysTo1st[11] = 304;daysTo1st[12] = 334;
				
				daysTo1stLeap[2] = 31;daysTo1stLeap[3] = 60;daysTo1stLeap[4] = 91;
				daysTo1stLeap[5] = 121;daysTo1stLeap[6] = 152;daysTo1stLeap[7] = 182;
				daysTo1stLeap[8] = 213;daysTo1stLeap[9] = 244;daysTo1stLeap[10] = 274;
				daysTo1stLeap[11] = 305;daysTo1stLeap[12] = 335;
				
				daysInMonth[1] = 31;daysInMonth[2] = 28;daysInMonth[3] = 31;
				daysInMonth[4] = 30;daysInMonth[5] = 31;daysInMonth[6] = 30;
				daysInMonth[7] = 31;daysInMonth[8] = 31;daysInMonth[9] = 30;
				daysInMonth[10] = 31;daysInMonth[11] = 30;daysInMonth[12] = 31;
				
				daysInMonthLeap[1] = 31;daysInMonthLeap[2] = 29;daysInMonthLeap[3] = 31;
				daysInMonthLeap[4] = 30;daysInMonthLeap[5] = 31;daysInMonthLeap[6] = 30;
				daysInMonthLeap[7] = 31;daysInMonthLeap[8] = 31;daysInMonthLeap[9] = 30;
				daysInMonthLeap[10] = 31;daysInMonthLeap[11] = 30;daysInMonthLeap[12] = 31;
			}

		}
