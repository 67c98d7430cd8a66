/*
 * Flattens sectioned data into one list of positions, where each section header is followed by
 * that section's rows. updateData, which numberOfRows calls, caches the section count and total
 * length. The two lookup methods walk the sections using that cached count, so until the first
 * update they see zero sections.
 */
package com.galrelio.model;

class SectionedDataListener {
	static final int SECTION_TYPE = 0;
	static final int ROW_TYPE = 1;
			
	interface SectionedDataSource {
		public int numberOfSections();
		
		public int numberOfRowInSection(int section);
		
		public Object objectForSection(int section);
		
		public Object objectForRowInSection(int section, int row);
	} 
	
	private int totalLength;
	private int numSections;
	private SectionedDataSource datasource;

	public SectionedDataListener(SectionedDataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Walks header and rows in order. A header position gives SECTION_TYPE; a row position or any
	 * position out of range gives ROW_TYPE.
	 */
	public int viewTypeForPosition(int position) {
		int currentPosition = 0;
		int result = ROW_TYPE;
		for (int i = 0; i < numSections; i++) {
			if (currentPosition == position) {
				result = SECTION_TYPE;
				break;
			}
			
			currentPosition++;
			int numRows = datasource.numberOfRowInSection(i);
			for (int j = 0; j < numRows; j++) {
				if (currentPosition == position) 
					return result;
				currentPosition++;
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same walk as viewTypeForPosition. With sections of 2 and 1 rows, position 3 gives
	 * section 1 and position 2 gives row (0,1). Positions out of range give null.
	 */
	public Object objectForPosition(int position) {
		int currentPosition = 0;
		Object result = null;
		for (int i = 0; i < numSections; i++) {
			if (currentPosition == position) {
				result = datasource.objectForSection(i);
				break;
			}
			
			currentPosition++;
			int numRows = datasource.numberOfRowInSection(i);
			for (int j = 0; j < numRows; j++) {
				if (currentPosition == position) 
					return datasource.objectForRowInSection(i, j);
				currentPosition++;
			}
		}
		
		return result;
	}
	
	public int numberOfRows() {
		updateData();
		return totalLength;
	}

	public void updateData() {

		totalLength = 0;
		numSections = datasource.numberOfSections();
		for (int i = 0; i < numSections; i++) {
			// Each section adds its rows plus one header, so sections of 2 and 1 rows give 3 + 2 =
			// 5.
			totalLength += datasource.numberOfRowInSection(i) + 1;
		}
	}
}
