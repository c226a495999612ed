package com.ibm.rave.ext.layout.fill;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Places FillNode shapes in rows or columns inside size(). gridCellSize and the cell counts are
 * overwritten by each layout call and describe only the latest one.
 */
@FunctionClass("layout")
public class FillLayout<T extends FillNode>{
	
	
	/*
	 * Constants for custom layout
	 */
	public static final String PACKED = "packed";
	public static final String GRID = "grid";
	public static final String ROW = "row";
	public static final String COLUMN = "column";
	public static final String DOWN = "down";
	public static final String UP = "up";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String ALIGN_START = "start";
	public static final String ALIGN_END = "end";
	public static final String ALIGN_MIDDLE = "middle";
	
	/*
	 * Private backing fields
	 */
	private String hAlignVal = ALIGN_START;
	private String vAlignVal = ALIGN_MIDDLE;
	private String methodVal = PACKED;
	private String directionVal = COLUMN;
	private int rowsVal = 0;
	private int columnsVal = 0;
	private String rowOrderVal = DOWN;
	private String columnOrderVal = LEFT;
	private double[] sizeVal = {1, 1};
	private double paddingVal = 0;
	private Dim gridCellSize;
	

	
	private SetValueFunction<FillNode> cellSizeFn;
	

	
	private DoesNotFitCallback errorCallback=null;
	/**
	 * Both counts are -1 until layout has run.
	 */
	private int numberOfVerticalCellsVal = -1;
	private int numberOfHorizontalCellsVal = -1;
	
	/**
	 * The method used to lay out the shapes. By default, it is set to
	 * <code>"packed"</code>. Supported methods are: <code>"packed"</code> and
	 * <code>"grid"</code>. When set to <code>"packed"</code>, shapes will be
	 * laid out in a row or column in order of appearance. When set to
	 * <code>"grid"</code>, shapes will be laid out in a conceptual grid with as
	 * many rows and columns as allowed by the chart's size and specifications.
	 * Note, however, that you can restrict the number of rows or columns by
	 * using the .rows() or .columns() methods.
	 * 
	 * @argument method string The method used to lay out the shapes:
	 *           <code>"packed"</code> or <code>"grid"</code>.
	 * @returns When no method is specified, this method will return the current
	 *          method used to lay out the shapes.
	 */
	public String method() {
		return methodVal;
	}
	
	/**
	 * The method used to lay out the shapes. By default, it is set to
	 * <code>"packed"</code>. Supported methods are: <code>"packed"</code> and
	 * <code>"grid"</code>. When set to <code>"packed"</code>, shapes will be
	 * laid out in a row or column in order of appearance. When set to
	 * <code>"grid"</code>, shapes will be laid out in a conceptual grid with as
	 * many rows and columns as allowed by the chart's size and specifications.
	 * Note, however, that you can restrict the number of rows or columns by
	 * using the .rows() or .columns() methods.
	 * 
	 * @argument method string The method used to lay out the shapes:
	 *           <code>"packed"</code> or <code>"grid"</code>.
	 * @returns When no method is specified, this method will return the current
	 *          method used to lay out the shapes.
	 */
	public FillLayout<T> method(String method) {
		
		// Setters store the class constants, never the argument itself, because layout compares
		// these fields with ==. Any other value, including null, means packed.
		if(GRID.equals(method)){
			this.methodVal = GRID;
		}
		else{
			this.methodVal = PACKED;
		}
		return this;
	}
	
	/**
	 * The direction used to lay out the shapes into following rows or columns.
	 * By default, it is set to <code>"column"</code>. Supported directions are:
	 * <code>"row"</code> and <code>"column"</code>. When set to
	 * <code>"row"</code>, shapes following in an already-laid-out row will be
	 * placed to the right of the rightmost shape in the previous row. When set
	 * to <code>"column"</code>, shapes following in an already-laid-out column
	 * will be placed above the topmost shape in the previous column.
	 * 
	 * @argument direction string The direction of alignment used to lay out the
	 *           shapes: <code>"row"</code> or <code>"column"</code>.
	 * @returns When no <code>direction</code> is specified, this method will
	 *          return the current direction of alignment used to lay out the
	 *          shapes.
	 */
	public String direction() {
		
		return directionVal;
	}
	
	/**
	 * The direction used to lay out the shapes into following rows or columns.
	 * By default, it is set to <code>"column"</code>. Supported directions are:
	 * <code>"row"</code> and <code>"column"</code>. When set to
	 * <code>"row"</code>, shapes following in an already-laid-out row will be
	 * placed to the right of the rightmost shape in the previous row. When set
	 * to <code>"column"</code>, shapes following in an already-laid-out column
	 * will be placed above the topmost shape in the previous column.
	 * 
	 * @argument direction string The direction of alignment used to lay out the
	 *           shapes: <code>"row"</code> or <code>"column"</code>.
	 * @returns When no <code>direction</code> is specified, this method will
	 *          return the current direction of alignment used to lay out the
	 *          shapes.
	 */
	public FillLayout<T> direction(String direction) {
		
		// Anything other than "row", including null, selects column.
		if(ROW.equals(direction)){
			this.directionVal = ROW;
		}
		else{
			this.directionVal = COLUMN;
		}
		return this;
	}
	
	/**
	 * The number of rows that will be used to lay out the shapes. By default,
	 * it is <code>0</code>, which means that there is no restriction on the
	 * number of rows used to lay out the shapes.
	 * 
	 * @argument rows number The number of rows used to lay out the shapes.
	 * @returns When no <code>rows</code> is specified, this method will return
	 *          the current number of rows used to lay out the shapes.
	 */
	@SwiftMethodOverload(skipOverloads = "Bool")
	public FillLayout<T> rows(Object rows) {
		
		// Converted to an int; layout treats 0 or negative as no limit.
		this.rowsVal = ObjectConverter.toInt(rows);
		return this;
	}
	
	public int rows() {
		return rowsVal;
	}
	
	/**
	 * The number of columns that will be used to lay out the shapes. By
	 * default, it is <code>0</code>, which means that there is no restriction
	 * on the number of columns used to lay out the shapes.
	 * 
	 * @argument columns number The number of columns used to lay out the
	 *           shapes.
	 * @returns When no <code>columns</code> is specified, this method will
	 *          return the current number of columns used to lay out the shapes.
	 */
	@SwiftMethodOverload(skipOverloads = "Bool")
	public FillLayout<T> columns(Object columns) {
		this.columnsVal = ObjectConverter.toInt(columns);
		return this;
	}
	
	public int columns() {
		return columnsVal;
	}
	
	/**
	 * The direction used to order the shapes in each row. By default, it is set
	 * to <code>"down"</code>. Supported directions are: <code>"up"</code> and
	 * <code>"down"</code>. When set to <code>"down"</code>, shapes will be laid
	 * out a row starting from the bottom of the row with the first shape in
	 * order as the bottom-most shape. When set to <code>"up"</code>, shapes
	 * will be laid out a row starting from the top of the row with the first
	 * shape in order as the top-most shape.
	 * 
	 * @argument order string The direction used to order the shapes in each
	 *           row: <code>"up"</code> or <code>"down"</code>.
	 * @returns When no <code>order</code> is specified, this method will return
	 *          the current direction used to order the shapes in each row.
	 */
	public FillLayout<T> rowOrder(String order) {
		// Anything other than "down", including null, becomes up.
		if(DOWN.equals(order)){
			this.rowOrderVal = DOWN;
		}
		else{
			this.rowOrderVal = UP;
		}
		return this;
	}
	
	public String rowOrder() {
		return rowOrderVal;
	}
	
	/**
	 * The direction used to order the shapes in each column. By default, it is
	 * set to <code>"left"</code>. Supported directions are: <code>"right"</code>
	 * and <code>"left"</code>. When set to <code>"left"</code>, shapes will be
	 * laid out a column starting from the left-most side of the column with the
	 * first shape in order as the left-most shape. When set to
	 * <code>"right"</code>, shapes will be laid out a column starting from the
	 * right-most side of the column with the first shape in order as the
	 * right-most shape.
	 * 
	 * @argument order string The direction used to order the shapes in each
	 *           column: <code>"right"</code> or <code>"left"</code>.
	 * @returns When no <code>order</code> is specified, this method will return
	 *          the current direction used to order the shapes in each column.
	 */
	public FillLayout<T> columnOrder(String order) {
		// Anything other than "right", including null, becomes left.
		if(RIGHT.equals(order)){
			this.columnOrderVal = RIGHT;
		}
		else{
			this.columnOrderVal = LEFT;
		}
		return this;
	}
	
	public String columnOrder() {
		return columnOrderVal;
	}
	
	/**
	 * The size of the layout space in which the shapes can be placed, defined
	 * as [width,height]. By default, it is <code>[1,1]</code>.
	 * 
	 * @argument size [number,number] The size of the space in which the shapes
	 *           can be placed: [width,height].
	 * @returns When no <code>size</code> is specified, this method will return
	 *          the current size of the layout space.
	 */
	public double[] size() {
		return sizeVal;
	}
	
	/**
	 * The size of the layout space in which the shapes can be placed, defined
	 * as [width,height]. By default, it is <code>[1,1]</code>.
	 * 
	 * @argument size [number,number] The size of the space in which the shapes
	 *           can be placed: [width,height].
	 * @returns When no <code>size</code> is specified, this method will return
	 *          the current size of the layout space.
	 */
	public FillLayout<T> size(double[] newSize) {
		// The array is kept by reference and not checked; layout reads elements 0 and 1.
		this.sizeVal = newSize;
		return this;
	}
	
	/**
	 * The horizontal and vertical padding used between all shapes in the
	 * layout, defined in pixels. By default, it is <code>0</code>.
	 * 
	 * @argument padding number The padding used between all shapes in the
	 *           layout.
	 * @returns When no <code>padding</code> is specified, this method will
	 *          return the current padding used between all shapes in the
	 *          layout.
	 */
	@SwiftMethodOverload(skipOverloads = "Bool")
	public FillLayout<T> padding(Object padding) { 
		this.paddingVal = ObjectConverter.toDouble(padding);
		return this;
	}
	
	public double padding() {
		return paddingVal;
	}
	
	/**
	 * The vertical alignment type used to place shapes within each cell. By
	 * default, it is set to <code>"middle"</code>. Supported alignment types
	 * are: <code>"start"</code>, <code>"end"</code>, and <code>"middle"</code>.
	 * When set to <code>"start"</code>, shapes will align to the top of each
	 * cell. When set to <code>"end"</code>, shapes will align to the bottom of
	 * each cell. When set to <code>"middle"</code>, shapes will be vertically
	 * centered in each cell.
	 * 
	 * @argument align string The vertical alignment type used to place
	 *           shapes within each cell: <code>"start"</code>,
	 *           <code>"end"</code>, or <code>"middle"</code>.
	 * @returns When no <code>align</code> is specified, this method will return
	 *          the current setting for the vertical alignment type.
	 */
	public FillLayout<T> valign(String alignment) {
		// Unrecognised values fall back to middle.
		if(ALIGN_START.equals(alignment)){
			this.vAlignVal = ALIGN_START;
		}
		else if(ALIGN_END.equals(alignment)){
			this.vAlignVal = ALIGN_END;
		}
		else{
			this.vAlignVal = ALIGN_MIDDLE;
		}
		return this;
	}
	
	public String valign() {
		return this.vAlignVal;
	}
	
	/**
	 * The horizontal alignment type used to place shapes within each cell. By
	 * default, it is set to <code>"start"</code>. Supported alignment types
	 * are: <code>"start"</code>, <code>"end"</code>, and <code>"middle"</code>.
	 * When set to <code>"start"</code>, shapes will align to the left of each
	 * cell. When set to <code>"end"</code>, shapes will align to the right of
	 * each cell. When set to <code>"middle"</code>, shapes will be horizontally
	 * centered in each cell.
	 * 
	 * @argument align string The horizontal alignment type used to place shapes
	 *           within each cell: <code>"start"</code>, <code>"end"</code>, or
	 *           <code>"middle"</code>.
	 * @returns When no <code>align</code> is specified, this method will return
	 *          the current setting for the horizontal alignment type.
	 */
	public FillLayout<T> halign(String alignment) {
		// Unrecognised values fall back to start.
		if(ALIGN_MIDDLE.equals(alignment)){
			this.hAlignVal = ALIGN_MIDDLE;
		}
		else if(ALIGN_END.equals(alignment)){
			this.hAlignVal = ALIGN_END;
		}
		else{
			this.hAlignVal = ALIGN_START;
		}
		return this;
	}
	
	public String halign() {
		return hAlignVal;
	}
	

	/**
	 * A function that sets the width and height of each shape before the
	 * shapes are laid out. It receives each node in turn. By default, the width
	 * and height are derived from the layout's size, padding, and number of
	 * rows and columns.
	 * 
	 * @argument cellSizeFunction A function that sets the width and height of
	 *           each shape.
	 * @returns When no function is specified, this method will return the
	 *          current function for setting the size of each shape.
	 */
	public FillLayout<T> cellSize(SetValueFunction<FillNode> f) {
		// When no function is set, layout builds the default from the current size, counts and
		// padding on each call.
		cellSizeFn = f;
		return this;
	}
	
	public SetValueFunction<FillNode> cellSize() {
		return cellSizeFn;
	}
	
	/**
	 * A function that will get executed if the rendered shapes cannot fit into
	 * the layout. Use this method to receive feedback when some of the shapes
	 * are cut off because the assigned <code>size</code> is not large enough to
	 * contain them.
	 * 
	 * @argument errorFunction A function that receives the <code>x</code> and
	 *           <code>y</code> coordinates of the last shape that was placed
	 *           (<code>NaN</code> if none was placed), as well as an array of
	 *           the shapes that could not be rendered. You can use this
	 *           function to provide feedback that size is not large enough to
	 *           accommodate the rendered shapes.
	 * @returns When no <code>errorFunction</code> is specified, this method
	 *          will return the current function for detecting when the shapes
	 *          cannot fit the layout.
	 */
	public FillLayout<T> error(DoesNotFitCallback f){
		this.errorCallback = f;
		return this;
	}

	
	public DoesNotFitCallback error(){
		return this.errorCallback;
	}
	
	/**
	 * Creates a layout based on the supplied parameters.
	 * 
	 * @argument data Array An array of shapes to be rendered.
	 * @returns An array of shapes to be rendered, and the computed
	 *          <code>x</code> and <code>y</code> coordinates of each shape.
	 */
	public ArrayEx<FillNode> layout(ArrayEx<FillNode> nodes) {
		final double[] sizeLocal = this.size();
		// A count of 0 (no restriction) gives the default cell the whole length.
		final double columnCount = Math.max(this.columns(), 1);
		final double rowCount = Math.max(this.rows(), 1);
		final double pad = this.padding();
	
	    // The default splits the size evenly. Width 100, padding 5 and 4 columns give (100 - 20) /
	    // 4 = 20 per shape.
	    SetValueFunction<FillNode> sizeFn = cellSizeFn;
	    if (sizeFn == null){
	    	sizeFn =new SetValueFunction<FillNode>(){
	
				@Override
				public void set(FillNode o) {
					double width = sizeLocal[0];
					double height = sizeLocal[1];
				    o.width = (width - pad * columnCount) / columnCount;
				    o.height = (height - pad * rowCount) / rowCount;					
				}
				
			};
		}

	    // x and y are zeroed before the cell size function runs. Any x or y that function sets is
	    // later subtracted from the placed position, shifting the shape.
	    for (FillNode node : nodes) {
	    	node.x = 0;
	    	node.y = 0;
		    sizeFn.set(node); 
		}

	    // Must run before the counts below, which divide by the cell size.
	    layout_computeCellSize(nodes);
	    
	    // How many uniform cells fit, at least 1. A height of 100 with 30-pixel cells gives 3
	    // rows.
	    int rows = Math.max( (int)Math.floor( size()[1]/gridCellSize.getHeight()) , 1);
	    int columns = Math.max( (int)Math.floor( size()[0]/gridCellSize.getWidth() ) , 1);
	    
	    // Values of <= 0 are ignored, values > 0 restrict
	    if (rows() > 0){ 
	    	rows = Math.min( rows, rows() );
	    }
	    if (columns() > 0){ 
	    	columns = Math.min( columns, columns() );
	    }
	    
	    // In packed mode, the count along each line comes only from the user's setting, not the
	    // grid estimate. A value of 0 is replaced in layout_packShapes.
	    if( PACKED == method() ){
	        if( ROW == direction() ){
	          columns = Math.max( 0 , columns() );
	        }else{
	          rows = Math.max( 0 , rows() );
	        }
	      }
	    
	    return layout_packShapes( nodes , rows , columns );
	}
	
	private void layout_computeCellSize(ArrayEx<FillNode> nodes){
	    // Starting at 1 keeps cells at least one pixel plus padding, even for empty input, so the
	    // divisions in layout never divide by zero.
	    double width = 1;
	    double height = 1;
	    
	    for( FillNode d : nodes){
	      width = Math.max( width, d.width );
	      height = Math.max( height, d.height );
	    }
	    
	    gridCellSize = new Dim(width + padding(), height + padding());
	}
	
	/**
	 * Returns only the placed shapes, in input order.
	 */
	private ArrayEx<FillNode> layout_packShapes( ArrayEx<FillNode> data , int rows , int columns ){
	    ArrayEx<FillNode> packed = new ArrayEx();
	    
	    // Reset so the counts describe this call only.
	    numberOfVerticalCellsVal = -1;
	    numberOfHorizontalCellsVal = -1;
	    boolean reportDoNotFit = (error() != null);
	    ArrayEx<FillNode> didNotFit = null;
	    // Copies the input so placed entries can be nulled; whatever stays non-null is reported as
	    // not fitting.
	    if( reportDoNotFit ) {
	    	didNotFit = new ArrayEx();
	    	for( FillNode o : data){
	    		didNotFit.add( o );
	    	}
	    }
	    
	    // Set up some basic statistics. We need to handle both ROW and COLUMN methods
	    // next. The code is written so that 'outShapeCount' is set to the dimension along
	    // which the shapes are layed out, and 'innerShapeCount' is set to the dimension along 
	    // which the shapes inside of an out-dimension are placed. 
	    
	    int shapeCount = data.size(), shapeIdx = 0;
	    
	    boolean isGrid = (GRID == method());
	    
	    int outShapeCount = 0, innerShapeCount = 0;
	    double outShapeSize = 0, outChartSize = 0, innerChartSize = 0;
	    
	    // "Out" is the axis along which lines follow each other; "inner" is the axis along a line.
	    // Row direction fills rows left to right and stacks them vertically.
	    if( ROW == direction() ){
	      outShapeCount = rows;
	      innerShapeCount = columns;
	      outShapeSize = gridCellSize.getHeight();
	      outChartSize = size()[1];
	      innerChartSize = size()[0];
	    }else{
	      outShapeCount = columns;
	      innerShapeCount = rows;
	      outShapeSize = gridCellSize.getWidth();
	      outChartSize = size()[0];
	      innerChartSize = size()[1];
	    }
	 
	    // No limit along a line becomes the inner chart length truncated to an int, so the length
	    // check ends the line.
	    if (innerShapeCount == 0){ 
	    	innerShapeCount = (int)innerChartSize;
	    }
	    
	    FillNode lastShape = null;
	    double outPos = 0, innerPos = 0;
	    int idx = 0, shapeWrapIdx = 0;
	    
	    // Stops when shapes run out or the allowed number of lines is reached; idx is left as the
	    // number of lines visited.
	    for( ; (shapeIdx < shapeCount) && (idx < outShapeCount) ; idx++ ){
	      // Each line is one grid cell thick, even in packed mode.
	      outPos = idx * outShapeSize;
	      innerPos = 0;
	      shapeWrapIdx = 0;
	      
	      while( (shapeIdx < shapeCount) && (shapeWrapIdx < innerShapeCount) ){
	        FillNode d = data.get(shapeIdx);
	        double innerShapeSize = 0;
	        
	        if( isGrid ){
	          // Grid mode steps by a uniform cell; packed mode steps by the shape's own size plus
	          // padding.
	          innerShapeSize = ( ROW == direction() ) ? gridCellSize.getWidth() : gridCellSize.getHeight();
	        }else{
	          innerShapeSize = ( ROW == direction() ) ? d.width + padding() : d.height + padding();
	        }
	        
	        // If this chart uses the 'packed' method and the shape is larger than the
	        // internal chart size, move the shape along
	        if( !isGrid && innerShapeSize > innerChartSize ){
	          // A packed shape longer than the whole line is skipped; it stays in didNotFit and is
	          // reported.
	          shapeIdx++;
	          continue;
	        }
	        
	        // Only the start of the line is compared with the out chart length; along the line,
	        // the shape's end must fit.
	        if( (innerPos + innerShapeSize <= innerChartSize) && (outPos <= outChartSize) ){
	          layout_placeShape( d , outPos , innerPos , outShapeSize , innerShapeSize , 0 );
	          packed.add( d );
	          // Replace the data at index on the didNotFit array with null
	          // to signify it has been rendered
	          if( reportDoNotFit ){
	        	  didNotFit.set(shapeIdx, null);
	        	  lastShape = d;
	          }
	          shapeIdx++;
	          shapeWrapIdx += 1;
	          innerPos += innerShapeSize;
	        }else{
	          // The shape is retried at the start of the next line.
	          break;
	        }
	      }
	      
	      // Tracks the longest line, measured in shapes.
	      if( ROW == direction() ){
	        numberOfHorizontalCellsVal = Math.max( shapeWrapIdx, numberOfHorizontalCellsVal );
	      }else{
	        numberOfVerticalCellsVal = Math.max( shapeWrapIdx, numberOfVerticalCellsVal );
	      }
	    }
	    
	    // The count across lines is the number of lines visited, even if some stayed empty.
	    if( ROW == direction() ){
	      numberOfVerticalCellsVal = idx;
	    }else{
	      numberOfHorizontalCellsVal = idx;
	    }
	    
	    // If there are remaining shapes, try calling the error handler
	    if( reportDoNotFit ){
	      ArrayEx<FillNode> orphans = new ArrayEx();
	      for(FillNode o : didNotFit){
	        if( o != null){
	          orphans.add( o );
	        }
	      }
	      // Fires when shapes remain or were skipped; the position is NaN when nothing was placed.
	      if( (shapeIdx < shapeCount) || orphans.size() > 0 ){
	        error().callback( lastShape == null ? Double.NaN : lastShape.x, lastShape == null ? Double.NaN : lastShape.y, orphans );
	      }
	    }
	    return packed;
	  }
	
	/**
	 * shapeFillDelta is always 0 from the only caller here.
	 */
	private void layout_placeShape( FillNode d , double outPos , double shapePos , double outSize , double innerSize , double shapeFillDelta ){
	    double xPos = 0, yPos = 0, width = 0, height = 0, deltaX = 0, deltaY = 0;
	    
	    if( ROW == direction() ){
	      xPos = shapePos;
	      yPos = outPos;
	      width = innerSize;
	      height = outSize;
	    }else{
	      xPos = outPos;
	      yPos = shapePos;
	      width = outSize;
	      height = innerSize;
	    }
	    
	    // Up measures y from the bottom. A height of 100 with a 20-high cell at y 0 gives y 80.
	    if( UP == rowOrder() ){
	      yPos = size()[1] - (yPos + height);
	    }
	    
	    // Right measures x from the right edge, in the same way as up does for y.
	    if( RIGHT == columnOrder() ){
	      xPos = size()[0] - (xPos + width);
	    }
	    
	    // Compensate for padding
	    xPos += padding();
	    yPos += padding();
	    
	    xPos += shapeFillDelta;
	    
	    // How much slop do we have to align the shape correctly?
	    deltaX = width - d.width - shapeFillDelta - padding();
	    // Slack left in the cell for alignment. A 30-wide cell with a 20-wide shape and padding 5
	    // gives deltaX 5, so middle adds 2.5.
	    deltaY = height - d.height - padding();
	    
	    if( ALIGN_MIDDLE == halign() ){
	    	xPos += (deltaX / 2);
	    }else if( ALIGN_END == halign() ){
	    	xPos += deltaX;
	    }
    
	    if( ALIGN_MIDDLE == valign() ){
	      yPos += (deltaY / 2);
	    }else if(  ALIGN_END == valign() ){
	      yPos += deltaY;
	    }    
	    
	    // Subtracts any offset the cell size function set; after the reset in layout, this is 0 by
	    // default.
	    d.x = xPos - d.x;
	    d.y = yPos - d.y;
	}
	
	/**
	 * The number of vertical cells created by the layout algorithm based on the
	 * current settings for <code>rows</code>, <code>method()</code>, and
	 * <code>direction()</code>.
	 * 
	 * @returns The number of vertical cells created by the layout algorithm.
	 */
	public int numberOfVerticalCells() {
		return numberOfVerticalCellsVal;
	}
	
	/**
	 * The number of horizontal cells created by the layout algorithm based on
	 * certain settings.
	 * 
	 * @returns The number of horizontal cells created by the layout algorithm.
	 */
	public int numberOfHorizontalCells() {
		return numberOfHorizontalCellsVal;
	}
}
